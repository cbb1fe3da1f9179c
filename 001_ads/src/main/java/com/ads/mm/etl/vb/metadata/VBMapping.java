/*
 * Groups the transformations found for one mapping; setTransformations replaces the held list
 * itself, and toString prints each transformation on its own labelled line.
 */
package com.ads.mm.etl.vb.metadata;

import java.util.ArrayList;

public class VBMapping {
    private ArrayList<VBTransformation> _transformations = new ArrayList<VBTransformation>();
    public ArrayList<VBTransformation> getTransformations() {
        return _transformations;
    }
    public void setTransformations(
            ArrayList<VBTransformation> _transformations) {
        this._transformations = _transformations;
    }
    public String toString(){
        StringBuilder sb = new StringBuilder();
        for(VBTransformation vbTrans:_transformations){
            sb.append("\nTransformation: ").append(vbTrans);
        }
        return sb.toString();
    }
}
