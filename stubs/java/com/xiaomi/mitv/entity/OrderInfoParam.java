// Stand-in for the Xiaomi TV billing SDK (com.xiaomi.mitv), an outside service not rebuilt here;
// not the real one. No pay link can be made, so the user stays unpaid.
// Order description, filled by Gson from the caller's JSON; no field is read here.
package com.xiaomi.mitv.entity;

public class OrderInfoParam {
}
