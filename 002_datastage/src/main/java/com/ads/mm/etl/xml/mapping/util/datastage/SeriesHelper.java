package com.ads.mm.etl.xml.mapping.util.datastage;

import java.util.WeakHashMap;

public class SeriesHelper {

    private int sourceCounter = 0;
    private int targetCounter = 0;
    private int transformationCounter = 0;
    private int targetStartNumber = 1;
    private int transformationStartNumber = 1;
    private int targetCount = 0;
    private int sourceCount = 0;
    private String targetInputPin = "";
    private String sourceTableName="";
    private String transformerOutPutPin="";
    private WeakHashMap<String,String> trInputMap = new WeakHashMap<>();
    private WeakHashMap<String, String> trOutputMap = new WeakHashMap<>();
    
    public int getSourceCounter() {
        return sourceCounter;
    }

    public void setSourceCounter(int sourceCounter) {
        this.sourceCounter = sourceCounter;
    }

    public int getTargetCounter() {
        return targetCounter;
    }

    public void setTargetCounter(int targetCounter) {
        this.targetCounter = targetCounter;
    }

    public int getTransformationCounter() {
        return transformationCounter;
    }

    public void setTransformationCounter(int transformationCounter) {
        this.transformationCounter = transformationCounter;
    }

    public int getTargetStartNumber() {
        return targetStartNumber;
    }

    public void setTargetStartNumber(int targetStartNumber) {
        this.targetStartNumber = targetStartNumber;
    }

    public int getTransformationStartNumber() {
        return transformationStartNumber;
    }

    public void setTransformationStartNumber(int transformationStartNumber) {
        this.transformationStartNumber = transformationStartNumber;
    }

    public String getTargetInputPin() {
        return this.targetInputPin;
    }

    public void setTargetInputPin(String targetInputPin) {
        this.targetInputPin = targetInputPin;
    }

    public String getSourceTableName() {
        return sourceTableName;
    }

    public void setSourceTableName(String sourceTableName) {
        this.sourceTableName = sourceTableName;
    }

    public String getTransformerOutPutPin() {
        return transformerOutPutPin;
    }

    public void setTransformerOutPutPin(String transformerOutPutPin) {
        this.transformerOutPutPin = transformerOutPutPin;
    }

    public int getTargetCount() {
        return targetCount;
    }

    public void setTargetCount(int targetCount) {
        this.targetCount = targetCount;
    }

    public int getSourceCount() {
        return sourceCount;
    }

    public void setSourceCount(int sourceCount) {
        this.sourceCount = sourceCount;
    }

    public WeakHashMap<String, String> getTrInputMap() {
        return trInputMap;
    }

    public void setTrInputMap(WeakHashMap<String, String> trInputMap) {
        this.trInputMap = trInputMap;
    }

    public WeakHashMap<String, String> getTrOutputMap() {
        return trOutputMap;
    }

    public void setTrOutputMap(WeakHashMap<String, String> trOutputMap) {
        this.trOutputMap = trOutputMap;
    }

    
}
