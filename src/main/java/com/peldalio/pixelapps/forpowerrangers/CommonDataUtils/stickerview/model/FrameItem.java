package com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.model;

/**
 * A saved picture, passed between screens as Gson JSON.
 */
public class FrameItem {
    /** The picture file's absolute path. */
    public String filePath;
}
