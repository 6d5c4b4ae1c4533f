/*
 * Four constants, each overriding the abstract getTypeCode to return its own fixed string; for
 * example TYPEA returns "typeA" and TYPED returns "typeD".
 */
package com.ixrotro.reader.bean;

public enum ThroughType {

    TYPEA{
        public String getTypeCode(){
            return "typeA";
        }
    },

    TYPEB{
        public String getTypeCode(){
            return "typeB";
        }
    },

    TYPEC{
        public String getTypeCode(){
            return "typeC";
        }
    },

    TYPED{
        public String getTypeCode(){
            return "typeD";
        }
    };

    public abstract String getTypeCode();
}
