/*
 * Shows the holds list handed over in its intent, with nothing added.
 */
package com.selsanex.view.borrowing;

public class BorrowingActiveHoldsActivity extends BorrowingHoldsActivity {
}
