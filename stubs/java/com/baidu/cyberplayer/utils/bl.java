package com.baidu.cyberplayer.utils;

import java.util.ArrayList;

/**
 * Stand-in for the Baidu player SDK's node list, under the name the code uses: a plain list whose
 * a(index) is get(index).
 */
public class bl extends ArrayList<Object> {

    public Object a(int index) {
        return get(index);
    }
}
