/* Stand-in for DashBoard's struct element: its fields by name. */
package com.tallarix.gear.param.structs;

public interface ISubParamParent {
	public ISubParam getSubParam(String name);
}
