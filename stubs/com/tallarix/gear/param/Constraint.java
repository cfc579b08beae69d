/* Stand-in for DashBoard's param constraint type. */
package com.tallarix.gear.param;

public interface Constraint {
}
