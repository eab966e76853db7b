/*
 * Gson target for the product tab list: one EntryTab per tab, with its id, its name and two int
 * switches.
 */
package com.tencent.estv.livesdk.pluginproc.bean;

import java.util.List;

/**
 * Product tabs of the box.
 */
public class TabConfigBean {
    public List<EntryTab> product_tab_list;

    public static class EntryTab {
        public String product_id;
        public String product_name;
        public int product_switch;
        public int h5_switch;
    }
}
