package com.ads.mm.etl.xml.mapping;

import java.util.ArrayList;

// the transformations of a mapping, in row order
public class MMMappingTransformationMap extends ArrayList<MMMappingTransformation> {
}
