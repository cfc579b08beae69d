/* Stand-in for DashBoard's struct field: its param and full OID. */
package com.tallarix.gear.param.structs;

import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.Param;

public interface ISubParam {
	public Param<?> getParam();
	public ObjectID getFullOid();
}
