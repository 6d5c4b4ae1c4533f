/*
 * Maps eight channel constants to fixed four-digit code strings, one per constant, through an
 * abstract method that each constant overrides.
 */
package com.ixrotro.reader.bean;

public enum ChannelCodeEnum {
    YIFANG {
        @Override
        public String getChannelCode() {
            return "3006";
        }
    },
    BAIDU {
        @Override
        public String getChannelCode() {
            return "3003";
        }
    },
    TMAIL {
        @Override
        public String getChannelCode() {
            return "3002";
        }
    },
    MISOUND {
        @Override
        public String getChannelCode() {
            return "2016";
        }
    },
    LENOVO_PAD {
        @Override
        public String getChannelCode() {
            return "3004";
        }
    },
    JINGDONGFANG {
        @Override
        public String getChannelCode() {
            return "3007";
        }
    },
    HUAWEI_LIANYUN {
        @Override
        public String getChannelCode() {
            return "3008";
        }
    },
    BUBUGAO {
        @Override
        public String getChannelCode() {
            return "3009";
        }
    };

    /**
     * Codes are Strings, so compare them with equals. The enum has no lookup from code to
     * constant, so finding one means looping over values() and testing getChannelCode() on each.
     */
    public abstract String getChannelCode();
}
