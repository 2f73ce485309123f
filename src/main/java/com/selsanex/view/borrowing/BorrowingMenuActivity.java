/*
 * Shows the borrowing summary screen: three groups of menu rows (checked-out counts, hold counts,
 * and fines plus recent returns when enabled) whose numbers are reloaded from the server on each
 * resume, login or swipe. onRefresh resets the adapters to placeholder values and starts a
 * BorrowingMenuUpdateTask. Its background updateBorrowing call writes counts into the adapters and
 * fills fresh hold lists. A Runnable posted through handler then swaps those lists in and notifies
 * the adapters, whose observers rebind the existing row views. A row click stores a state constant
 * and calls navigate, which opens the matching screen or shows a toast when the count is zero;
 * without a session the state is kept and replayed by the next completed update.
 */
package com.selsanex.view.borrowing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selsanex.R;
import com.selsanex.adapter.BorrowingMenuListAdapter;
import com.selsanex.api.BCApi;
import com.selsanex.api.BCCheckedOutItem;
import com.selsanex.api.BCHold;
import com.selsanex.api.BCList;
import com.selsanex.api.ItemStatus;
import com.selsanex.listeners.OnLoggedInListener;
import com.selsanex.manager.ApplicationManager;
import com.selsanex.settings.Constants;
import com.selsanex.utils.LogUtils;
import com.selsanex.utils.StringUtils;
import com.selsanex.view.ImageHeaderActivity;
import com.selsanex.view.dialog.LoginDialog;
import com.selsanex.view.widget.BCSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BorrowingMenuActivity extends ImageHeaderActivity implements OnLoggedInListener, SwipeRefreshLayout.OnRefreshListener {
     /**
      * Selection states stored in state, with 0 meaning none pending. RECENT_RETURNS and FINES
      * must stay consecutive because OtherMenuItemClickListener adds the row index to one of them:
      * with recent returns shown, row 0 gives 4 and row 1 gives 5.
      */
     private static final int AVAILABLE_NOW = 1;
     private static final int SUSPENDED_HOLDS = 3;
     private static final int ACTIVE_HOLDS = 2;
     private static final int RECENT_RETURNS = 4;
     private static final int FINES = 5;
     private static final int NEXT_DUE = 7;
     private static final int OVERDUE = 6;
     private static final int TOTAL_ITEMS = 8;

     // NOTE: these arrays must be kept in the same order as the constants defined above
     private int[][] checkedOutMenuTexts = {
               { R.string.overdue, R.drawable.img_borrowing_overdue },
               { R.string.next_due, R.drawable.img_borrowing_nextdue },
               { R.string.total_items, R.drawable.img_borrowing_totalitems } };
     /**
      * Each row is {text resource, image resource}. This row order is the order
      * HoldsMenuItemClickListener maps to AVAILABLE_NOW, ACTIVE_HOLDS and SUSPENDED_HOLDS, and the
      * order of the counts in holdsStats.
      */
     private int[][] holdsMenuTexts = {
               { R.string.available_now, R.drawable.img_borrowing_holds_available },
               { R.string.active_holds, R.drawable.img_borrowing_totalitems },
               { R.string.suspended_holds, R.drawable.img_borrowing_totalitems } };
     /**
      * Chosen in onCreate from the show_recent_returns flag, with -1 in place of an image resource
      * for the recent returns row.
      */
     private int[][] otherMenuTexts;

     private BorrowingMenuListAdapter checkedOutAdapter;

     private BorrowingMenuListAdapter holdsAdapter;

     private BorrowingMenuListAdapter otherAdapter;

     private LoginDialog loginDialog;
     /**
      * Replaced as a whole by the posted update with the lists the background task filled, and
      * passed to the hold screens by navigate.
      */
     private List<BCHold> availableHolds = new ArrayList<BCHold>();
     private List<BCHold> activeHolds = new ArrayList<BCHold>();
     private List<BCHold> suspendedHolds = new ArrayList<BCHold>();
     private Dialog showRecentDialog;

     private Handler handler = new Handler();

     /**
      * Pending menu selection, one of the constants above or 0. navigate clears it only when a
      * session exists, so a click that brought up the login dialog is carried out after the next
      * successful update.
      */
     private int state = 0;
     /**
      * Starts true, so the recent returns screen opens until a server reply says otherwise; when
      * it is false, navigate shows showRecentDialog instead.
      */
     private boolean isRecentReturnsAvail = true;

    private BCSwipeRefreshLayout swipeRefreshLayout = null;

     private class CheckedOutDataSetObserver extends DataSetObserver {
          @Override
          public void onChanged() {
               // Rebinds each row already in the layout by handing it to getView as the view to
               // reuse. The returned view is not added, so this relies on getView filling the
               // given child; the rows themselves are created once in onCreate.
               LinearLayout checkedOutLayout = (LinearLayout) findViewById(R.id.checked_out_menu_list);

               for (int i = 0; i < checkedOutLayout.getChildCount(); i++) {
                    checkedOutAdapter.getView(i, checkedOutLayout.getChildAt(i), checkedOutLayout);
               }
          }

          @Override
          public void onInvalidated() {
               // Lets notifyDataSetInvalidated, used in onRefresh, redraw the rows the same way as
               // notifyDataSetChanged.
               onChanged();
          }

     }

     private class HoldsDataSetObserver extends DataSetObserver {
          @Override
          public void onChanged() {
               // Same in-place rebinding as CheckedOutDataSetObserver, for the holds rows.
               LinearLayout holdsLayout = (LinearLayout) findViewById(R.id.holds_menu_list);

               for (int i = 0; i < holdsLayout.getChildCount(); i++) {
                    holdsAdapter.getView(i, holdsLayout.getChildAt(i), holdsLayout);
               }
          }

          @Override
          public void onInvalidated() {
               onChanged();
          }

     }

     private class OtherDataSetObserver extends DataSetObserver {
          @Override
          public void onChanged() {
               // Same in-place rebinding, for the fines and recent returns rows.
               LinearLayout otherLayout = (LinearLayout) findViewById(R.id.other_menu_list);

               for (int i = 0; i < otherLayout.getChildCount(); i++) {
                    otherAdapter.getView(i, otherLayout.getChildAt(i), otherLayout);
               }
          }

          @Override
          public void onInvalidated() {
               onChanged();
          }

     }

     private class CheckedOutMenuItemClickListener implements View.OnClickListener {
          public int position;

          public CheckedOutMenuItemClickListener(int position) {
               super();
               this.position = position;
          }

          @Override
          public void onClick(View v) {
               // Maps the row index to the checked-out states in the row order of
               // checkedOutMenuTexts; any other index leaves state as it was before navigate runs.
               switch (position) {
               case 0:
                    state = OVERDUE;
                    break;
               case 1:
                    state = NEXT_DUE;
                    break;
               case 2:
                    state = TOTAL_ITEMS;
                    break;
               default:
                    break;
               }

               navigate();
          }

     }

     private class HoldsMenuItemClickListener implements View.OnClickListener {
          public int position;

          public HoldsMenuItemClickListener(int position) {
               super();
               this.position = position;
          }

          @Override
          public void onClick(View v) {
               // Row indexes follow holdsMenuTexts: available now, active, suspended.
               switch (position) {
               case 0:
                    state = AVAILABLE_NOW;
                    break;
               case 1:
                    state = ACTIVE_HOLDS;
                    break;
               case 2:
                    state = SUSPENDED_HOLDS;
                    break;
               default:
                    break;
               }

               navigate();
          }

     }

     private class OtherMenuItemClickListener implements View.OnClickListener {
          public int position;

          public OtherMenuItemClickListener(int position) {
               super();
               this.position = position;
          }

          @Override
          public void onClick(View v) {
               int positionOffset;

               // Without the recent returns row, fines sits at index 0, so the offset becomes
               // FINES: index 0 + 5 = FINES. With it, index 1 + 4 = FINES.
               if (getResources().getBoolean(R.bool.show_recent_returns)) {
                    positionOffset = RECENT_RETURNS;
               } else {
                    positionOffset = FINES;
               }

               state = position + positionOffset;

               navigate();
          }
     }

     @Override
     public void onRefresh(){
          // The swipe indicator is stopped straight away; the reload itself runs in the background
          // task started below.
          swipeRefreshLayout.stopRefreshingImmediately();
          // Each reload fills its own lists and hands them over when it finishes; until then
          // these are emptied.
          availableHolds.clear();
          activeHolds.clear();
          suspendedHolds.clear();

          if (checkedOutAdapter != null) {
               // Puts -1 in each of the three counts until the task supplies real ones. navigate
               // tests each count with > 0, so a row clicked in the meantime shows its empty
               // toast.
               checkedOutAdapter.setBorrowingData(new int[] { -1, -1, -1 });
               checkedOutAdapter.notifyDataSetInvalidated();
          }

          if (holdsAdapter != null) {
               holdsAdapter.setBorrowingData(new int[] { -1, -1, -1 });
               holdsAdapter.notifyDataSetInvalidated();
          }

          if (otherAdapter != null) {
               otherAdapter.setFines(0);
               otherAdapter.notifyDataSetInvalidated();
          }

          // Creates a new login dialog on each refresh, listening back to onLoggedIn, which
          // refreshes again after a successful login.
          loginDialog = new LoginDialog(this);
          loginDialog.setOnLoggedInListener(this);

          // The dialog is built only when recent returns are enabled; otherwise showRecentDialog
          // stays null and navigate opens the recent returns screen directly.
          if (getResources().getBoolean(R.bool.show_recent_returns)) {
               AlertDialog.Builder builder = new AlertDialog.Builder(this);
               builder.setMessage(R.string.recent_returns_dialog);
               builder.setPositiveButton(android.R.string.ok, null);

               showRecentDialog = builder.create();
          }
          if(ApplicationManager.getInstance().getNetworkManager().isInternetAvailable()) {
	          if (StringUtils.isNullOrEmpty(sessionManager.getSessionId())) {
	               loginDialog.setOnLoggedInListener(this);
	               loginDialog.show();
	          } else {
	               // Only one task is held in borrowingMenuUpdateTask; the earlier one is
	               // cancelled before the new one starts.
	               if (borrowingMenuUpdateTask != null) {
	                    borrowingMenuUpdateTask.cancel(true);
	               }
	               borrowingMenuUpdateTask = new BorrowingMenuUpdateTask();
	               borrowingMenuUpdateTask.execute();
	          }
         } else {
        	 // When offline, the placeholders set above stay on screen and no task is started.
        	 Context context = getApplicationContext();
        	 CharSequence text = getString(R.string.phone_offline);
        	 int duration = Toast.LENGTH_LONG;
        	 Toast toast = Toast.makeText(context, text, duration);
        	 toast.show();
         }
     }

     @Override
     protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
         // Swipeable list layout
         swipeRefreshLayout = (BCSwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout);
	     swipeRefreshLayout.setOnRefreshListener(this);

          // The recent returns row goes first, which is why OtherMenuItemClickListener uses
          // RECENT_RETURNS as the offset when the flag is set.
          if (getResources().getBoolean(R.bool.show_recent_returns)) {
               otherMenuTexts = new int[][] { { R.string.recent_returns, -1 },
                         { R.string.fines, R.drawable.img_borrowing_fines } };
          } else {
               otherMenuTexts = new int[][] { { R.string.fines, R.drawable.img_borrowing_fines } };
          }

          LinearLayout checkedOutLayout = (LinearLayout) findViewById(R.id.checked_out_menu_list);

          checkedOutAdapter = new BorrowingMenuListAdapter(this);
          checkedOutAdapter.setMenuTexts(checkedOutMenuTexts);
          checkedOutAdapter.registerDataSetObserver(new CheckedOutDataSetObserver());

          // Creates one row view per menu entry, each with a listener bound to its index; these
          // are the only rows the observers later rebind.
          for (int i = 0; i < checkedOutMenuTexts.length; i++) {
               View v = checkedOutAdapter.getView(i, null, checkedOutLayout);
               v.setOnClickListener(new CheckedOutMenuItemClickListener(i));
               checkedOutLayout.addView(v);
          }

          LinearLayout holdsLayout = (LinearLayout) findViewById(R.id.holds_menu_list);

          holdsAdapter = new BorrowingMenuListAdapter(this);
          holdsAdapter.setMenuTexts(holdsMenuTexts);
          holdsAdapter.registerDataSetObserver(new HoldsDataSetObserver());

          for (int i = 0; i < holdsMenuTexts.length; i++) {
               View v = holdsAdapter.getView(i, null, holdsLayout);
               v.setOnClickListener(new HoldsMenuItemClickListener(i));
               holdsLayout.addView(v);
          }

          LinearLayout otherLayout = (LinearLayout) findViewById(R.id.other_menu_list);

          otherAdapter = new BorrowingMenuListAdapter(this);
          // Sets otherAdapter's menu texts, so otherMenuTexts must be assigned before this call.
          setShowRecentReturns();
          otherAdapter.registerDataSetObserver(new OtherDataSetObserver());

          for (int i = 0; i < otherMenuTexts.length; i++) {
               View v = otherAdapter.getView(i, null, otherLayout);
               v.setOnClickListener(new OtherMenuItemClickListener(i));
               otherLayout.addView(v);
          }
     }

     @Override
     protected void onResume() {
          super.onResume();
          // The network manager holds the swipe layout only while this screen is resumed; onPause
          // clears it again.
          networkManager.swipeRefreshLayout = swipeRefreshLayout;
          // Every resume reloads all counts, so returning from a detail screen shows fresh
          // numbers.
          onRefresh();
     }


     @Override
     protected void onPause() {
          super.onPause();
          networkManager.swipeRefreshLayout = null;
          if(swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.stopRefreshingImmediately();
     }

     @Override
     protected void setView() {
          setContentView(R.layout.borrowing_menu);
     }

     /**
      * Called when user successfully logged in
      */
     @Override
     public void onLoggedIn() {
          onRefresh();
     }

     private BorrowingMenuUpdateTask borrowingMenuUpdateTask = null;
     /**
      * doInBackground returns nothing. Its result is delivered by the Runnable it posts to the
      * main thread.
      */
     private class BorrowingMenuUpdateTask extends AsyncTask<Void, Void, Void> {

          @Override
          protected Void doInBackground(Void... params) {
               // Runs on a background thread. Adapter changes are announced through handler, which
               // was created with the activity and posts to the main thread. On false the login
               // dialog was posted instead, so nothing is redrawn and borrowingMenuUpdateTask
               // stays set. A task cancelled by a newer refresh changes nothing on the screen.
               final List<BCHold> available = new ArrayList<BCHold>();
               final List<BCHold> active = new ArrayList<BCHold>();
               final List<BCHold> suspended = new ArrayList<BCHold>();
               if (updateBorrowing(available, active, suspended)) {
                    handler.post(new Runnable() {
                         @Override
                         public void run() {
                              if (isCancelled()) {
                                   return;
                              }
                              // From here on, the fields point at the task's own lists; the next
                              // onRefresh clears whichever lists are current.
                              availableHolds = available;
                              activeHolds = active;
                              suspendedHolds = suspended;
                              checkedOutAdapter.notifyDataSetChanged();
                              holdsAdapter.notifyDataSetChanged();
                              otherAdapter.notifyDataSetChanged();
                              showError();
                              borrowingMenuUpdateTask = null;
                              // A selection made while data or login was pending is carried out
                              // now with the new counts.
                              if (state != 0) {
                                   navigate();
                              }
                         }
                    });
               }
               return null;
          }
     }


     /**
      * Fills the adapters and the given hold lists from the server. Returns false only when the
      * session is rejected. When offline it returns true with nothing changed. On any exception it
      * records the error with setError and still returns true, so the posted update shows it.
      */
     private boolean updateBorrowing(List<BCHold> availableHolds, List<BCHold> activeHolds, List<BCHold> suspendedHolds){
	  try {
	       // If it's not connected to the internet, don't try to make the
	       // call, just return
	       if(ApplicationManager.getInstance().getNetworkManager().isInternetAvailable()){
	            BCApi api = new BCApi();
		        api.cacheIfPossible = false;

	            String sessionId = sessionManager.getSessionId();

	            // On a rejected session, the main thread hides progress and shows the login
	            // dialog. Returning false keeps the task from posting its update.
	            if(api.sessionInvalid(sessionId)){
	                 handler.post(new Runnable() {
	                      @Override
	                      public void run() {
	                           dismissProgress();
	                           loginDialog.show();
	                      }
	                 });

	                 return false;
	            }

	            // Only the first page of checked-out items, BIBS_DEFAULT_SIZE long, is scanned for
	            // the next due date.
	            BCList<BCCheckedOutItem> checkedOut = api.getCheckedOutItems(sessionManager.getSessionId(), 0, Constants.BIBS_DEFAULT_SIZE);
	            int numNextDue = 0;
	            Date nextDueDate = null;

	            for (BCCheckedOutItem coi : checkedOut.getBcObjects()) {
	                 // For COMING_DUE items due on day 5, day 2 and day 2 in that order: day 5
	                 // sets the date with count 1, the earlier day 2 resets the count to 1, and
	                 // the equal day 2 raises it to 2.
	                 if (coi.getStatus() == ItemStatus.COMING_DUE) {
	                      Date cur = coi.getDueDate();
	                      // Leaves nextDueDate as the earliest due date among the COMING_DUE items
	                      // returned above, or null when there are none, and numNextDue as the
	                      // number of items due on it.
	                      if (nextDueDate == null || nextDueDate.compareTo(cur) > 0) {
	                           numNextDue = 1;
	                           nextDueDate = cur;
	                      } else if (nextDueDate.compareTo(cur) == 0) {
	                           numNextDue++;
	                      }
	                 }
	            }

	            checkedOutAdapter.setNextDueDate(nextDueDate);

	            int checkedOutStats[] = new int[3];

	            // The three counts follow the checked-out row order. Index 2 is the overdue count
	            // plus the coming-due count: for example, 2 overdue and 5 coming due give 7. Both
	            // come from count calls, not from the scanned page.
	            checkedOutStats[0] = api.getCheckedOutCount(sessionId, ItemStatus.OVERDUE);
	            checkedOutStats[1] = numNextDue;
	            checkedOutStats[2] = checkedOutStats[0] + api.getCheckedOutCount(sessionId, ItemStatus.COMING_DUE);
	            checkedOutAdapter.setBorrowingData(checkedOutStats);

	            BCList<BCHold> holds;
	            int page = 0;
	            // The do-while makes at least one request even when getTotalPages is 0; with 3
	            // pages it fetches pages 0, 1 and 2.
	            do {
	                 holds = api.getHolds(sessionId, true, page, Constants.BIBS_DEFAULT_SIZE);

	                 for (BCHold hold : holds.getBcObjects()) {
	                      // There are no breaks between cases. A READY_FOR_PICKUP hold falls
	                      // through and is added to both availableHolds and activeHolds. The other
	                      // three listed statuses go to activeHolds only, and any other status is
	                      // skipped.
	                      switch (hold.getStatus()) {
	                      case READY_FOR_PICKUP:
	                           availableHolds.add(hold);
	                      case READY_SOON:
	                      case NOT_YET_AVAILABLE:
	                      case IN_TRANSIT:
	                           activeHolds.add(hold);
	                      default:
	                           break;
	                      }
	                 }
	                 page++;
	            } while (page < holds.getTotalPages());

	            page = 0;
	            do {
	                 holds = api.getHolds(sessionId, false, page, Constants.BIBS_DEFAULT_SIZE);

	                 // Every hold from the false-flag request goes to suspendedHolds, with no
	                 // status check.
	                 suspendedHolds.addAll(holds.getBcObjects());

	                 page++;
	            } while (page < holds.getTotalPages());

	            // Counts are stored in holds row order. navigate opens a holds screen only when
	            // its count here is above zero.
	            int holdsStats[] = new int[3];
	            holdsStats[0] = availableHolds.size();
	            holdsStats[1] = activeHolds.size();
	            holdsStats[2] = suspendedHolds.size();
	            holdsAdapter.setBorrowingData(holdsStats);

	            if (getResources().getBoolean(R.bool.show_recent_returns)) {
	                 // Fetched only when the row exists. setShowRecentReturns reapplies the
	                 // unchanged otherMenuTexts to otherAdapter.
	                 isRecentReturnsAvail = api.getRecentlyReturned(sessionId);
	                 setShowRecentReturns();
	            }

	            double fines = api.getFinesTotalAmount(sessionId);
	            // navigate opens the fines screen only when this amount is above zero.
	            otherAdapter.setFines(fines);

	       }

	  } catch (Exception e) {
	       LogUtils.d("update borrowing", e);

	       setError(e);
	       return true;
	  }
	  return true;
     }

     private void setShowRecentReturns() {
          otherAdapter.setMenuTexts(otherMenuTexts);
     }

     private void navigate() {
          // Without a session, the pending state is kept so it can be replayed after login. With
          // one, state is acted on and then reset to 0.
          if (StringUtils.isNullOrEmpty(sessionManager.getSessionId())) {
        	  if(ApplicationManager.getInstance().getNetworkManager().isInternetAvailable()) {
        		  loginDialog.show();
        	  } else {
	      	        CharSequence text = getString(R.string.phone_offline);
	      	        int duration = Toast.LENGTH_LONG;
	      	        Toast toast = Toast.makeText(this, text, duration);
	      	        toast.show();
        	  }
          } else {
               switch (state) {
               case AVAILABLE_NOW:
                    // Counts are read from the adapters' borrowingData, as set by updateBorrowing
                    // or by the -1 placeholders from onRefresh.
                    if (holdsAdapter.borrowingData[0] > 0) {
                         navigationManager.startActivity(this, BorrowingAvailableNowActivity.class,
                                   availableHolds);
                    } else {
                 		   Toast.makeText(this, R.string.empty_available_now_holds, Toast.LENGTH_SHORT).show();
                    }
                    break;
               case ACTIVE_HOLDS:
                    if (holdsAdapter.borrowingData[1] > 0) {
                         navigationManager.startActivity(this, BorrowingActiveHoldsActivity.class,
                                   activeHolds);
                    } else {
                 		   Toast.makeText(this, R.string.empty_active_holds, Toast.LENGTH_SHORT).show();
                    }
                    break;
               case SUSPENDED_HOLDS:
                    if (holdsAdapter.borrowingData[2] > 0) {
                         navigationManager.startActivity(this, BorrowingSuspendedHoldsActivity.class,
                                   suspendedHolds);
                    } else {
                 		   Toast.makeText(this, R.string.empty_suspended_holds, Toast.LENGTH_SHORT).show();
                    }
                    break;
               case RECENT_RETURNS:
                    // The notice dialog replaces the screen only when recent returns are enabled
                    // and the last server reply reported none.
                    if (showRecentDialog != null && !isRecentReturnsAvail) {
                         showRecentDialog.show();
                    } else {
                         navigationManager.startActivity(this, BorrowingRecentReturnsActivity.class);
                    }
                    break;
               case FINES:
                    if (otherAdapter.getFines() > 0) {
                         navigationManager.startActivity(this, BorrowingFinesActivity.class);
                    } else {
                 		   Toast.makeText(this, R.string.empty_fines, Toast.LENGTH_SHORT).show();
                    }
                    break;
               case OVERDUE:
                    if (checkedOutAdapter.borrowingData[0] > 0) {
                         navigationManager.startActivity(this, BorrowingOverDueActivity.class);
                    } else {
                    		   Toast.makeText(this, R.string.empty_overdue_items, Toast.LENGTH_SHORT).show();
                    }
                    break;
               case NEXT_DUE:
                    if (checkedOutAdapter.borrowingData[1] > 0) {
                         navigationManager.startActivity(this, BorrowingNextDueActivity.class);
                    } else {
                 		   Toast.makeText(this, R.string.empty_next_due_items, Toast.LENGTH_SHORT).show();
                    }
                    break;
               case TOTAL_ITEMS:
                    if (checkedOutAdapter.borrowingData[2] > 0) {
                         navigationManager.startActivity(this, BorrowingTotalItemsActivity.class);
                    } else {
                 		   Toast.makeText(this, R.string.empty_checked_out_items, Toast.LENGTH_SHORT).show();
                    }
                    break;
               default:
                    break;
               }

               // Reset so that the next posted update does not navigate again.
               state = 0;
          }
     }

	@Override
	public String getPageName() {
		// Returns a fixed page name for this screen.
		return "/Borrowing";
	}
}
