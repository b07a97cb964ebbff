/*
 * Handles a long press on a history row. It sorts owner.history with the owner's comparator,
 * reports the sort key in a toast, and keeps the pressed reading checked, shown in detail and
 * scrolled into view. The click is consumed only when the adapter exists and has items.
 */
package com.sylano.gauges;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import java.util.Collections;

final  class SortLongClickListener implements AdapterView.OnItemLongClickListener {
final MeterGaugeBaseNew owner;

SortLongClickListener (MeterGaugeBaseNew owner) {
	this.owner=owner;
}

            @Override
            public boolean onItemLongClick(AdapterView parent, View view, int position,
                                           long id) {

                ArrayAdapter adapter=(ArrayAdapter)parent.getAdapter();
                if(adapter!=null && !adapter.isEmpty()){
                	
              	// position indexes owner.history directly, so the list rows must be in history
              	// order.
              	GaugeReading reading=(GaugeReading) owner.history.get(position);
                	int oldPosition=owner.history.indexOf(reading);
                	// prepare runs before sortKey is read, so the message names the key as it
                	// stands after prepare.
                	owner.historyComparator.prepare();
                	                  	
                	String message="Sorted by : ";
                	
                	// Key 0 is named Date, and keys 1 to 4 use the pressed reading's trimmed
                	// labels. Any other key leaves only "Sorted by : ".
                	switch(owner.historyComparator.sortKey){
                	case 0:
                		message=message+"Date";
                		break;
                	case 1:
                		message=message+reading.firstLabel.trim();
                		break;
                	case 2:
                		message=message+reading.secondLabel.trim();
                		break;
                	case 3:
                		message=message+reading.thirdLabel.trim();
                		break;
                	case 4:
                		message=message+reading.fourthLabel.trim();
                		break;
                	default:
                		break;
                	}
                	
                	Collections.sort(owner.history, owner.historyComparator);                		
                	
                	
                	adapter.notifyDataSetChanged();
                	Toast.makeText(owner.getContext(), message, Toast.LENGTH_SHORT).show();

                	
                	// The reading is looked up again after sorting, so the check mark moves from
                	// its old row to its new row.
                	owner.historyView.setItemChecked(oldPosition, false);  
                	int newPosition=owner.history.indexOf(reading);
                	
                	owner.historyView.setItemChecked(newPosition, true);
                	owner.showDetails(reading);
                	
                	// Scrolls so the reading's new row sits 15 px below the list's top.
                	owner.historyView.setSelectionFromTop(newPosition, 15);
                	return true;	
                } else {
                return false;
                }
            }

        }
