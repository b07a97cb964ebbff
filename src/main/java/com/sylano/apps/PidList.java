/*
 * Lets the user choose one PID from the "SupportedPids" list in the launching intent, across three
 * tabs: favorites (0), recents (1) and all (2). onCreate filters and sorts supportedPids. onResume
 * rebuilds favoritePids and recentPids from space-separated id strings in the
 * "PidSelectorPreferences" preferences. Each tab switch copies one of these lists into
 * displayedPids, which backs the PidAdapter. A tap adds the PID to recents, saves, and finishes
 * with the PID's id as the result code. A long press opens a dialog that adds or removes
 * favorites. onPause saves and always finishes.
 */
package com.sylano.apps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylano.services.avi.LayoutIds;
import com.sylano.services.avi.SCDAQPid;
import com.sylano.services.avi.ViewIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class PidList extends Activity implements DialogInterface.OnClickListener, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
   ListView pidListView = null;
   /**
    * Filtered and sorted in place in onCreate. onResume and the all tab read it afterwards.
    */
   ArrayList supportedPids = null;
   ArrayList favoritePids = new ArrayList();
   ArrayList recentPids = new ArrayList();
   /**
    * The one list object the adapter holds. Tab switches clear and refill it in place, so the
    * adapter never needs a new list.
    */
   ArrayList displayedPids = new ArrayList();
   ArrayAdapter pidAdapter = null;
   /**
    * 0 is favorites, 1 is recents and 2 is all. It is saved as "currentTab" and restored in
    * onResume.
    */
   int currentTab = 0;
   /**
    * Boxed ids kept alongside favoritePids. savePreferences writes these id lists, not the PID
    * lists themselves.
    */
   ArrayList favoriteIds = new ArrayList();
   ArrayList recentIds = new ArrayList();

   ImageView favoriteTabIcon = null;
   ImageView recentTabIcon = null;
   ImageView allTabIcon = null;
   TextView titleView = null;

   /**
    * The row last long-pressed, which the dialog's onClick acts on.
    */
   SCDAQPid selectedPid = null;
   Typeface titleFont = null;

   /**
    * Dims the selected tab's icon to 128 and shows the others at 255. Any other value, such as the
    * -1 from onPause, shows all three at 255.
    */
   private void updateTabAlpha(int selected)
   {
      switch (selected)
      {
         case 0:
         {
            this.allTabIcon.setAlpha(255);
            this.recentTabIcon.setAlpha(255);
            this.favoriteTabIcon.setAlpha(128);
            break;
         }
         case 1:
         {
            this.allTabIcon.setAlpha(255);
            this.recentTabIcon.setAlpha(128);
            this.favoriteTabIcon.setAlpha(255);
            break;
         }
         case 2:
         {
            this.allTabIcon.setAlpha(128);
            this.recentTabIcon.setAlpha(255);
            this.favoriteTabIcon.setAlpha(255);
            break;
         }
         default:
         {
            allTabIcon.setAlpha(255);
            recentTabIcon.setAlpha(255);
            favoriteTabIcon.setAlpha(255);
         }
      }

   }


   /**
    * Any number other than 0 or 1 gives the all-PIDs icon. Passing the result to onClick(View)
    * switches to that tab.
    */
   private View getTabIcon(int tabId)
   {
      View icon = null;

      switch (tabId)
      {
         case 0:
         {
            icon = favoriteTabIcon;
            break;
         }
         case 1:
         {
            icon = recentTabIcon;
            break;
         }
         default:
         {
            icon = allTabIcon;
            break;
         }
      }

      return icon;
   }

   /**
    * First merges the ids of favoritePids and recentPids into the id lists without duplicates.
    * Each id list is then written as ids each followed by a space, so ids 12 and 7 give "12 7 ",
    * which onResume splits back.
    */
   private void savePreferences()
   {
      SharedPreferences.Editor editor = this.getSharedPreferences("PidSelectorPreferences", Context.MODE_PRIVATE).edit();
      String favoritePidsList = "";
      String recentPidsList = "";

      Iterator it = this.favoritePids.iterator();

      while (it.hasNext())
      {
         SCDAQPid thisPid = (SCDAQPid)it.next();

         if (!this.favoriteIds.contains(thisPid.getId()))
         {
            this.favoriteIds.add(thisPid.getId());
         }
      }
      
      it = this.recentPids.iterator();
      
      while (it.hasNext())
      {
         SCDAQPid thisPid = (SCDAQPid)it.next();

         if (!this.recentIds.contains(thisPid.getId()))
         {
            this.recentIds.add(thisPid.getId());
         }
      }

      it = this.favoriteIds.iterator();
      
      String thisPid;
      String nextPid;

      while (it.hasNext())
      {
         thisPid = it.next().toString();
         favoritePidsList += (thisPid + " ");
      }

      it = this.recentIds.iterator();

      while (it.hasNext())
      {
         nextPid = it.next().toString();
         recentPidsList += (nextPid + " ");
      }

      editor.putString("favorites", favoritePidsList);
      editor.putString("recents", recentPidsList);
      editor.putInt("currentTab", this.currentTab);
      // commit writes synchronously, so the values are stored before onPause goes on to finish.
      editor.commit();
   }

   /**
    * After notifying the adapter, it re-selects the current tab through onClick(View), which
    * refills displayedPids from the matching list.
    */
   private void refreshList()
   {
      pidAdapter.notifyDataSetChanged();
      pidListView.invalidate();
      pidListView.invalidateViews();
      this.onClick(getTabIcon(this.currentTab));
   }

   /**
    * which is the index of the chosen dialog item. On the favorites tab, item 0 removes
    * selectedPid. On the other two tabs, it adds selectedPid once, keeps the ids in step and
    * re-sorts favorites.
    */
   @Override
   public void onClick(DialogInterface dialog, int which)
   {
      // Item 1 is "Cancel".
      if (which != 1)
      {
         if (this.selectedPid != null)
         {
            switch (this.currentTab)
            {
               case 0:  // Layout for favorites tab selected.
               {
                  SCDAQPid pid = this.selectedPid;
                  this.favoritePids.remove(this.selectedPid);
                  // The cast makes ArrayList.remove(Object) remove this id value rather than the
                  // element at that index.
                  this.favoriteIds.remove((Integer)this.selectedPid.getId());
                  Toast.makeText(this, "Removed", Toast.LENGTH_SHORT).show();
                  // If favorites are now empty, the re-selection in refreshList falls back to the
                  // all tab.
                  refreshList();
                  break;
               }
               case 1:
               case 2:
               {
                  SCDAQPid pid = this.selectedPid;

                  if (!favoritePids.contains(this.selectedPid))
                  {
                     favoritePids.add(this.selectedPid);
                     Toast.makeText(this, "Added", Toast.LENGTH_SHORT).show();
                  }
                  else
                  {
                     Toast.makeText(this, "Already in Favorites", Toast.LENGTH_SHORT).show();
                  }
                  
                  if (!favoriteIds.contains(this.selectedPid.getId()))
                  {
                     this.favoriteIds.add(this.selectedPid.getId());
                  }

                  Collections.sort(this.favoritePids, new PidComparator(this));
                  refreshList();
                  break;
               }
            }
         }
      }
   }

   /**
    * Switches tabs by the clicked icon's id. An empty recents or favorites list shows a toast and
    * re-selects the current tab instead, moving to the all tab if the empty one was current.
    */
   @Override
   public void onClick(View v)
   {
      int id = v.getId();
      
      if (id == ViewIds.allPids)
      {
         this.currentTab = 2;

         // With no supported PIDs there is nothing to show, so the activity finishes.
         if (this.supportedPids.size() <= 0)
         {
            Toast.makeText(this, "No Supported PIDs", Toast.LENGTH_LONG).show();
            this.finish();
            return;
         }

         this.titleView.setText("All PIDs");
         this.displayedPids.clear();
         this.displayedPids.addAll(this.supportedPids);
         this.pidAdapter.notifyDataSetChanged();
      }
      else if (id == ViewIds.recentPids)
      {
         if (this.recentPids.size() <= 0)
         {
            Toast.makeText(this, "No Recent PIDs", Toast.LENGTH_LONG).show();

            if (this.currentTab == 1)
            {
               this.currentTab = 2;
            }
            
            // This recursion ends, because the all branch never recurses. For example, on tab 1
            // with no recents, currentTab becomes 2 and the all list is shown.
            this.onClick(this.getTabIcon(this.currentTab));
            return;
         }
         
         this.currentTab = 1;
         this.titleView.setText("Recent PIDs");
         this.displayedPids.clear();
         this.displayedPids.addAll(this.recentPids);
         this.pidAdapter.notifyDataSetChanged();
      }
      else if (id == ViewIds.favoritePids)
      {
         if (this.favoritePids.size() <= 0)
         {
            Toast.makeText(this, "No Favorite PIDs", Toast.LENGTH_LONG).show();

            if (this.currentTab == 0)
            {
               this.currentTab = 2;
            }

            this.onClick(this.getTabIcon(this.currentTab));
            return;
         }
         
         this.currentTab = 0;
         this.titleView.setText("Favorite PIDs");
         this.displayedPids.clear();
         this.displayedPids.addAll(this.favoritePids);
         this.pidAdapter.notifyDataSetChanged();
      }

      this.pidListView.invalidate();
      this.updateTabAlpha(this.currentTab);
   }
   
   /**
    * Builds the all list: it reads "SupportedPids", drops entries that fail the checks below,
    * sorts the rest with PidComparator and binds displayedPids to a PidAdapter.
    */
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(LayoutIds.pid_list_activity);

      this.getWindowManager().getDefaultDisplay().getHeight();

      this.titleFont = Typeface.createFromAsset(getResources().getAssets(), "serpentinebolditalic.ttf");
      favoriteTabIcon = (ImageView)findViewById(ViewIds.favoritePids);
      recentTabIcon = (ImageView)findViewById(ViewIds.recentPids);
      allTabIcon = (ImageView)findViewById(ViewIds.allPids);
      titleView = (TextView)findViewById(ViewIds.pid_title);
      titleView.setTypeface(titleFont);
      favoriteTabIcon.setOnClickListener(this);
      allTabIcon.setOnClickListener(this);
      recentTabIcon.setOnClickListener(this);  
      
      Intent intent = this.getIntent();

      try
      {
         this.supportedPids = intent.getParcelableArrayListExtra("SupportedPids");

         // finish() does not leave this method. With a null list the sort below throws, and the
         // catch shows the error toast and finishes again.
         if (this.supportedPids == null)
         {
            this.setResult(Activity.RESULT_OK);
            this.finish();
         }

         ArrayList pids = this.supportedPids;

         if (pids != null)
         {
            int pidCount = pids.size();

            for (int i=0; i<pidCount; i++)
            {
               SCDAQPid thisPid = (SCDAQPid)pids.get(i);

               // Is the address valid?  If not, make sure it doesn't get displayed.
               if ((thisPid.getAddress() == 20292) || (!thisPid.isSupported()) ||
                   (thisPid.getName().toUpperCase().contains("RAW")))
               {
                  // After removing index i, the i-- and pidCount-- make the loop test the element
                  // that shifted into i. For example, removing index 3 of 10 entries revisits
                  // index 3 with 9 left.
                  pids.remove(i);
                  i--;
                  pidCount--;
               }
            }
         }

         Collections.sort(this.supportedPids, new PidComparator(this));
         pidListView = (ListView)findViewById(ViewIds.lstPids);
         this.displayedPids.addAll(this.supportedPids);
         this.pidAdapter = new PidAdapter(this, this, LayoutIds.pid_list_item, ViewIds.pid_name, ViewIds.pid_desc, this.displayedPids);
         pidListView.setAdapter(this.pidAdapter);
      }
      catch (Exception ex)
      {
         Toast.makeText(this, "Could not retrieve pid list", Toast.LENGTH_LONG).show();
         this.setResult(Activity.RESULT_OK);
         this.finish();
         return;
      }

      // Reached only when setup succeeded, because the catch returns first.
      pidListView.setOnItemClickListener(this);
      pidListView.setOnItemLongClickListener(this);
   }

   @Override
   public void onItemClick(AdapterView aview, View v, int index, long id)
   {
      SCDAQPid pid = (SCDAQPid)aview.getItemAtPosition(index);

      // A PID already in recents keeps its place, so recents are ordered by first use, not last
      // use.
      if (!this.recentPids.contains(pid))
      {
         this.recentPids.add(pid);
      }

      if (!this.recentIds.contains(pid.getId()))
      {
         this.recentIds.add(pid.getId());
      }
      
      // Keep at most 15 recent pids.
      if (this.recentPids.size() > 15)
      {
         // Removing index 0 drops the earliest added entry. A tap adds at most one PID, so one
         // removal brings the size back to 15.
         SCDAQPid oldestPid = (SCDAQPid)this.recentPids.remove(0);
         this.recentIds.remove((Integer)oldestPid.getId());
      }

      this.refreshList();
      this.savePreferences();
      // The result code is the PID id itself, not RESULT_OK.
      this.setResult(pid.getId());
      this.finish();
   }

   /**
    * Remembers the pressed PID and shows a two-item dialog whose first item depends on the tab.
    * Returning true consumes the press, so no item click follows.
    */
   @Override
   public boolean onItemLongClick(AdapterView aview, View v, int index, long id)
   {
      boolean result = true;
      this.selectedPid = (SCDAQPid)aview.getItemAtPosition(index);

      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      CharSequence[] items = new CharSequence[2];

      switch (this.currentTab)
      {
         // Layout for favorites tab selected.
         case 0:
         {
            items[0] = "Remove Pid";
            items[1] = "Cancel";
            break;
         }
         case 1:
         {
            items[0] = "Add to Favorites";
            items[1] = "Cancel";
            break;
         }
         case 2:
         {
            items[0] = "Add to Favorites";
            items[1] = "Cancel";
            break;
         }
      }

      builder.setTitle("Manage PIDs");
      builder.setItems(items, this);

      AlertDialog dialog = builder.create();
      dialog.show();

      return result;
   }

   @Override
   public void onPause()
   {
      super.onPause();
      this.savePreferences();
      // -1 matches no tab, so all icons go back to full opacity.
      this.updateTabAlpha(-1);
      this.setResult(android.app.Activity.RESULT_OK);
      this.finish();
   }

   /**
    * Restores the saved tab and the favorite and recent lists, then re-selects that tab. It
    * appends to the lists without clearing them first.
    */
   @Override
   public void onResume()
   {
      super.onResume();
      SharedPreferences prefs = this.getSharedPreferences("PidSelectorPreferences", Context.MODE_PRIVATE);
      currentTab = prefs.getInt("currentTab", 0);
      String favoriteString = prefs.getString("favorites", "");
      String recentString = prefs.getString("recents", "");

      String tab = null;
      // Splitting "12 7 " gives "12" and "7". An empty saved string gives one empty token, which
      // the blank check skips.
      String[] favoriteIdsArray = favoriteString.split(" ");
      String[] recentIdsArray = recentString.split(" ");

      for (String id : favoriteIdsArray)
      {
         tab = id.trim();

         if (!tab.equals(""))
         {
            favoriteIds.add(Integer.parseInt(id));
         }
      }

      for (String id : recentIdsArray)
      {
         tab = id.trim();

         if (!tab.equals(""))
         {
            recentIds.add(Integer.parseInt(id));
         }
      }

      // Ids with no PID in the filtered supported list stay in the id lists but get no PID entry,
      // so savePreferences writes them back again.
      Iterator it = this.supportedPids.iterator();

      while (it.hasNext())
      {
         SCDAQPid thisPid = (SCDAQPid)it.next();

         if (favoriteIds.contains(thisPid.getId()))
         {
            favoritePids.add(thisPid);
         }

         if (recentIds.contains(thisPid.getId()))
         {
            recentPids.add(thisPid);
         }
      }

      // Only favorites are sorted here. Recents come back in the order of the sorted supported
      // list.
      Collections.sort(this.favoritePids, new PidComparator(this));

      ImageView tabIcon = null;

      switch (this.currentTab)
      {
         case 0:
         {
            tabIcon = this.favoriteTabIcon;
            break;
         }
         case 1:
         {
            tabIcon = this.recentTabIcon;
            break;
         }
         case 2:
         {
            tabIcon = this.allTabIcon;
            break;
         }
      }

      // A saved tab outside 0 to 2 selects no icon, leaving the all list from onCreate on screen.
      if (tabIcon != null)
      {
         this.onClick(tabIcon);
      }
   }

   @Override
   public void onStop()
   {
      super.onStop();
   }
}
