/*
 * Holds six values, four strings, one list and one c.b element, each stored and read back
 * unchanged with no checks. A getter returns null until its setter runs, and getter names do not
 * follow field names: e() reads i and d() reads h.
 */
package com.google.android.gms.ads.mediation;

import java.util.List;

public class h extends f {

    private String e;
    private List<com.google.android.gms.ads.formats.c.b> f_4;
    private String g;
    private String i;
    private com.google.android.gms.ads.formats.c.b h;
    private String j;

    public final String a() {
        return this.e;
    }

    /**
     * Three overloads named a take a String, a List and a c.b, so a bare a(null) is ambiguous and
     * needs a cast to pick the field.
     */
    public final void a(String value) {
        this.e = value;
    }

    public final List<com.google.android.gms.ads.formats.c.b> b() {
        return this.f_4;
    }

    public final void a(List<com.google.android.gms.ads.formats.c.b> value) {
        this.f_4 = value;
    }

    public final String c() {
        return this.g;
    }

    public final void b(String value) {
        this.g = value;
    }

    public final String e() {
        return this.i;
    }

    public final void c(String value) {
        this.i = value;
    }

    public final com.google.android.gms.ads.formats.c.b d() {
        return this.h;
    }

    public final void a(com.google.android.gms.ads.formats.c.b value) {
        this.h = value;
    }

    public final String f() {
        return this.j;
    }

    public final void d(String value) {
        this.j = value;
    }

}
