// Stand-in for the in-app billing library's product listing: o is its price text.
package com.b.a.a.a;

public class h {
    public String o;
}
