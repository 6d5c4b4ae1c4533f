/*
 * Lists five user-type constants, and each returns a fixed string through getBaiDuUserType.
 */
package com.ixrotro.reader.bean;

public enum BaiDuVipEnum {
    vip {
        @Override
        public String getBaiDuUserType() {
            return "vip"; //普通包月会员（商品线上化）
        }
    },
    buy {
        @Override
        public String getBaiDuUserType() {
            return "buy"; //普通包一次性用户(商品线上化)
        }
    },
    unpurchased {
        @Override
        public String getBaiDuUserType() {
            return "unpurchased"; //未购买会员（商品线上化）
        }
    },
    thirdparty {
        @Override
        public String getBaiDuUserType() {
            return "thirdparty"; //第三方包月会员（商品未线上化）
        }
    },
    unionvip {
        @Override
        public String getBaiDuUserType() {
            return "unionvip"; //联合会员（商品线上化）
        }
    };
    /**
     * Each constant returns exactly its own name, so getBaiDuUserType() equals name() and
     * valueOf(s) maps a returned string back. Renaming a constant without changing its string
     * would break that match.
     */
    public abstract String getBaiDuUserType();
}
