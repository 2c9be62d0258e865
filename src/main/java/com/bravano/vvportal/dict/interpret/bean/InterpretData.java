/*
 * Holds one dictionary lookup record: three integer ids, a data offset and size, a file name, an
 * entry id and a type, all fixed by the constructor. Three further values start null and are
 * filled in later by callers: the decoded HTML through setDecHtmlContent, a styled entry value
 * through setEntryValueSSB, and the asset folder URL through buildAssetFilePath. Their getters
 * return null until that setter or builder has run.
 */
package com.bravano.vvportal.dict.interpret.bean;

import android.text.SpannableStringBuilder;

import java.io.File;

public class InterpretData {
    private int indexXId;
    private int offsetXId;
    private int entryXId;

    private String entryValue;
    private String wordValue;
    private String xmlContent;
    private int dataOffset;
    private int dataSize;
    private String fileName;
    private String entryId;
    private int type;

    private String decHtmlContent;

    //资源文件所在文件夹路径
    private String assetFilePath;
    private SpannableStringBuilder entryValueSSB;

    /**
     * Takes eleven values in declaration order, and several neighbours share a type, so swapped
     * arguments compile without any warning.
     */
    public InterpretData(int indexXId, int offsetXId, int entryXId, String entryValue, String wordValue, String xmlContent, int dataOffset, int dataSize, String fileName, String entryId, int type) {
        this.indexXId = indexXId;
        this.offsetXId = offsetXId;
        this.entryXId = entryXId;
        this.entryValue = entryValue;
        this.wordValue = wordValue;
        this.xmlContent = xmlContent;
        this.dataOffset = dataOffset;
        this.dataSize = dataSize;
        this.fileName = fileName;
        this.entryId = entryId;
        this.type = type;
    }

    public String getAssetFilePath() {
        return assetFilePath;
    }

    public int getDataOffset() {
        return dataOffset;
    }

    public int getDataSize() {
        return dataSize;
    }

    public String getDecHtmlContent() {
        return decHtmlContent;
    }

    public String getEntryId() {
        return entryId;
    }

    public String getEntryValue() {
        return entryValue;
    }

    public SpannableStringBuilder getEntryValueSSB() {
        return entryValueSSB;
    }

    public int getEntryXId() {
        return entryXId;
    }

    public String getFileName() {
        return fileName;
    }

    public int getIndexXId() {
        return indexXId;
    }

    public int getOffsetXId() {
        return offsetXId;
    }

    public void buildAssetFilePath(File cssFile) {
        this.assetFilePath = "startiasoftvvp://" + cssFile.getAbsolutePath() + "/";
    }

    public void setDecHtmlContent(String decHtmlContent) {
        this.decHtmlContent = decHtmlContent;
    }

    public void setEntryValueSSB(SpannableStringBuilder entryValueSSB) {
        this.entryValueSSB = entryValueSSB;
    }

    /**
     * Lists every field, including the full xmlContent and decHtmlContent, so the output can be
     * very long.
     */
    @Override
    public String toString() {
        return "InterpretData{" +
                "indexXId=" + indexXId +
                ", offsetXId=" + offsetXId +
                ", entryXId=" + entryXId +
                ", entryValue='" + entryValue + '\'' +
                ", wordValue='" + wordValue + '\'' +
                ", xmlContent='" + xmlContent + '\'' +
                ", dataOffset=" + dataOffset +
                ", dataSize=" + dataSize +
                ", fileName='" + fileName + '\'' +
                ", entryId='" + entryId + '\'' +
                ", type=" + type +
                ", decHtmlContent='" + decHtmlContent + '\'' +
                ", assetFilePath='" + assetFilePath + '\'' +
                ", entryValueSSB=" + entryValueSSB +
                '}';
    }
}
