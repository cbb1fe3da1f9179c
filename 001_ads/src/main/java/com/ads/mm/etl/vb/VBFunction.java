/*
 * Enclosure for a VB Function block, built with type FUNCTION.
 */
package com.ads.mm.etl.vb;

public class VBFunction extends VBEnclosure
{

 public VBFunction(VBClass vbClass, String name, String content)
 {
     super(vbClass, Type.FUNCTION, name, content);
 }

}
