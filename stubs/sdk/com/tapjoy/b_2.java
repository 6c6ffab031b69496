// Stands in for the Tapjoy SDK: an action request (purchase or reward) of a placement.
package com.tapjoy;

public class b_2 {
}
