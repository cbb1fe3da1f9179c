/*
 * A mutable holder of counters, start numbers, pin and table names, and two string-to-string maps.
 * Callers read and update it through plain getters and setters, and nothing here checks the values
 * it is given.
 */
package com.ads.mm.etl.xml.mapping.util.datastage;

import java.util.HashMap;
import java.util.Map;

public class SeriesHelper {

    /**
     * The three counters start at 0, while the two start numbers below start at 1.
     */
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
    private Map<String,String> trInputMap = new HashMap<>();
    private Map<String, String> trOutputMap = new HashMap<>();
    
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

    /**
     * Returns the stored map itself, so a caller's put calls change this helper's state directly.
     */
    public Map<String, String> getTrInputMap() {
        return trInputMap;
    }

    /**
     * Stores the given reference without copying it, so later changes made through the caller's
     * map are visible here.
     */
    public void setTrInputMap(Map<String, String> trInputMap) {
        this.trInputMap = trInputMap;
    }

    public Map<String, String> getTrOutputMap() {
        return trOutputMap;
    }

    public void setTrOutputMap(Map<String, String> trOutputMap) {
        this.trOutputMap = trOutputMap;
    }

    
}
