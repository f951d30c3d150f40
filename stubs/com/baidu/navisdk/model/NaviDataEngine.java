// Stand-in for the navigation SDK's data store: models by name, e.g. "RoutePlanModel" after a route plan.
package com.baidu.navisdk.model;

import java.util.HashMap;
import java.util.Map;

public class NaviDataEngine {

	private static final NaviDataEngine INSTANCE = new NaviDataEngine();

	private final Map<String, Object> models = new HashMap<String, Object>();

	private NaviDataEngine() {
	}

	public static NaviDataEngine getInstance() {
		return INSTANCE;
	}

	/** 没有该名字的模型时返回 null */
	public synchronized Object getModel(String name) {
		return models.get(name);
	}

	public synchronized void putModel(String name, Object model) {
		models.put(name, model);
	}
}
