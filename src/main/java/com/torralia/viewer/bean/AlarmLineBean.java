/*
 * Plain mutable holder for one alarm line: start and end values kept as strings, a section number,
 * a time range text and a file name, each read and written through its own getter and setter with
 * no checks.
 */
package com.torralia.viewer.bean;

/**
 * @ClassName: AlarmLineBean
 * @Description: 报警线的值
 */
public class AlarmLineBean {

    private String endLine;
    /**
     * Stays 0 until setSection is called.
     */
    private int section;
    private String timerange;
    private String filename;
    private String startLine;

    public String getEndLine() {
        return endLine;
    }

    public void setEndLine(String endLine) {
        this.endLine = endLine;
    }

    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }

    public String getTimerange() {
        return timerange;
    }

    public void setTimerange(String timerange) {
        this.timerange = timerange;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getStartLine() {
        return startLine;
    }

    public void setStartLine(String startLine) {
        this.startLine = startLine;
    }
}
