/*
 * Enclosure for a VB Sub block, built with type SUB.
 */
package com.ads.mm.etl.vb;

public class VBSub extends VBEnclosure
{
 public VBSub(VBClass vbClass, String name, String content) {
  super(vbClass, Type.SUB, name, content);
 }

}
