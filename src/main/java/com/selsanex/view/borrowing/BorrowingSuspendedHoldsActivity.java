/*
 * Declares no members of its own, so it behaves as BorrowingHoldsActivity does.
 */
package com.selsanex.view.borrowing;

public class BorrowingSuspendedHoldsActivity extends BorrowingHoldsActivity {
}
