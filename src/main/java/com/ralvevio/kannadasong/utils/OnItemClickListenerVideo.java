/*
 * Single-method callback that receives the Video of a tapped list item.
 */
package com.ralvevio.kannadasong.utils;

import com.ralvevio.kannadasong.models.Video;

public interface OnItemClickListenerVideo {

    void onItemClick(Video video);

}
