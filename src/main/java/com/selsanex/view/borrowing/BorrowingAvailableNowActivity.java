/*
 * Lists the holds passed in its intent, as every holds screen does.
 */
package com.selsanex.view.borrowing;

public class BorrowingAvailableNowActivity extends BorrowingHoldsActivity {
}
