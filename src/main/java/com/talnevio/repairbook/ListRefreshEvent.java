/*
 * Declares a class with no fields or methods, so its instances carry no data.
 */
package com.talnevio.repairbook;

public class ListRefreshEvent {
}
