// Stand-in for the navigation SDK's route plan result: the planned points in order.
package com.baidu.navisdk.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.baidu.navisdk.model.datastruct.RoutePlanNode;

public class RoutePlanModel {

	private final List<RoutePlanNode> nodes;

	public RoutePlanModel(List<RoutePlanNode> nodes) {
		this.nodes = Collections.unmodifiableList(new ArrayList<RoutePlanNode>(nodes));
	}
}
