// Stand-in for the Baidu DuerOS bot / member SDK (com.baidu.duer), an outside service not rebuilt
// here; not the real one. It keeps the listeners it is given and never calls them by itself, so
// the Baidu user stays logged out and not VIP unless a test calls a kept listener.
// An intent from the platform: its name and slots, e.g. NotifyGrantStatus with
// slots [status "SUCCESS"/"FAIL", auth code].
package com.baidu.duer.botsdk;

import java.util.ArrayList;
import java.util.List;

public class BotIntent {

    public String name;
    public List<Slot> slots = new ArrayList<>();

    public static class Slot {
        public String name;
        public String value;

        public Slot() {
        }

        public Slot(String name, String value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public String toString() {
            return name + "=" + value;
        }
    }
}
