package com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.cache;

/**
 * StickerActivity only creates one of these and keeps it in a field that nothing reads, so it has no
 * members: the sticker page keeps its asset lists itself.
 */
public class StickerCache {
}
