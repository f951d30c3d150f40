// Stand-in for the navigation SDK's route point (coordinates times 1E5, latitude first).
package com.baidu.navisdk.model.datastruct;

public class RoutePlanNode {

	/** 纬度乘以 1E5 */
	public final int latitudeE5;
	/** 经度乘以 1E5 */
	public final int longitudeE5;
	/** 点的来源类型 */
	public final int from;
	public final String name;
	public final String description;

	public RoutePlanNode(int latitudeE5, int longitudeE5, int from, String name, String description) {
		this.latitudeE5 = latitudeE5;
		this.longitudeE5 = longitudeE5;
		this.from = from;
		this.name = name;
		this.description = description;
	}
}
