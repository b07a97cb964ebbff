/*
 * List view that shows the given values through an OptionAdapter built with the context saved at
 * construction; passing null removes the adapter.
 */
package com.sylano.vivid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import java.util.List;

public class DaqOptionsList extends ListView {
	Context context;
	
	 public DaqOptionsList(Context context) {
         this(context, null);
     }
	
	 public DaqOptionsList(Context context, AttributeSet attrs) {
		    super(context,attrs);
		    
		    this.context = context;
		    
		}
	 

	public void setBasicAdapter(List values) {
		if (values == null) {
			setAdapter(null);
		} else {
			setAdapter(new OptionAdapter(context, values));
		}

	}

}
