// Stand-in for the in-app billing library's purchase details.
package com.b.a.a.a;

public class i {
}
