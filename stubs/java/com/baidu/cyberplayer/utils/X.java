package com.baidu.cyberplayer.utils;

import java.util.ArrayList;

/**
 * Stand-in for the Baidu player SDK's item list, under the name the code uses: a plain list.
 */
public class X extends ArrayList<Object> {
}
