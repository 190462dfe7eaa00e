/*
 * Lets the user pick a public or private model from two grids and returns the choice as a URI
 * result, or delete private models while in a delete mode. The mDelete flag is the shared state:
 * deleteBtn's listener flips it, and updateDeleteBtns, updateWiggles, selected, onBackPressed and
 * the ImageAdapter all read it to swap the buttons, animate cells or decide between choosing and
 * deleting. Both grids get their items from Config.run, whose result is cast to AssetImageAdapter
 * and wrapped in the inner ImageAdapter. After a deletion the private grid is rebuilt from Config.
 */
package com.selverel.libs.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.selverel.libs.adapter.AssetImageAdapter;
import com.selverel.libs.drawable.RoundRectButtonDrawable;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.DialogUtils;
import com.selverel.utils.Flurry;

public class ModelPickerActivity extends Flurry.Activity
{
    protected static final String TAG = "ModelPickerActivity";
    
    /**
     * Request codes passed to Config.run to fetch the public models, fetch the private models, or
     * delete the private model whose index is in selectedItem.
     */
    public static final int GET_PUBLIC_MODELS = 1;
    public static final int GET_PRIVATE_MODELS = 2;
    public static final int DELETE_PRIVATE_MODEL = 3;
  
    Button deleteBtn;
    Button deleteDoneBtn;
    /**
     * True while the screen is in delete mode; taps on private models then ask to delete them
     * instead of returning them.
     */
    boolean mDelete = false;
    ImageAdapter privateAdapter;
    /**
     * Index handed over for DELETE_PRIVATE_MODEL; deleteItem sets it before calling Config.run.
     */
    public int selectedItem = -1;
    public int wiggleStart = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_model_picker);
        
        Button cancelBtn = (Button) findViewById(R.id.cancelbtn);
        cancelBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        cancelBtn.setBackgroundDrawable(new RoundRectButtonDrawable());
        deleteDoneBtn = (Button) findViewById(R.id.deletedonebtn);
        deleteBtn = (Button) findViewById(R.id.deletebtn);
        deleteBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick( View v ) 
            {
                // Toggling and then refreshing keeps the two buttons and the cell animations in
                // step with the new mode.
                if( mDelete )
                    mDelete = false;
                else
                    mDelete = true;
                
                updateDeleteBtns();
                updateWiggles();
            }
        });
        deleteDoneBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // Done delegates to deleteBtn, so only one listener holds the toggle logic.
                deleteBtn.performClick();
            }
        });
        
        deleteBtn.setBackgroundDrawable( new RoundRectButtonDrawable() );
        deleteDoneBtn.setBackgroundDrawable( new RoundRectButtonDrawable() );
        
        // Sets the buttons for the initial non-delete mode; setupPrivateGridView runs afterwards
        // and may hide deleteBtn again if there are no private models.
        updateDeleteBtns();
        
        setupPublicGridView();
        
        setupPrivateGridView();
    }
    
    public void updateDeleteBtns()
    {
        if( mDelete )
        {
            deleteDoneBtn.setVisibility(View.VISIBLE);
            deleteBtn.setVisibility(View.GONE);
        }
        else
        {
            deleteDoneBtn.setVisibility(View.GONE);
            deleteBtn.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Single-view form of the wiggle toggle, using the activity as the context.
     */
    public void updateWiggles(View child)
    {
        if( mDelete )
            child.startAnimation( AnimationUtils.loadAnimation( this, R.anim.mf_widget_wiggle ) );
        else
            child.clearAnimation();
    }
    
    public void updateWiggles()
    {
        // Only the views currently attached to the grid are updated; cells created later get their
        // animation in ImageAdapter.getView.
        GridView privateGridView = (GridView) findViewById(R.id.privateGridView);
        
        for(int i=0;i<privateGridView.getChildCount();i++)
        {
            FrameLayout child = (FrameLayout) privateGridView.getChildAt(i);
            // Each grid child is the FrameLayout made by ImageAdapter, so its first child is the
            // wrapped model view that gets animated.
            privateAdapter.updateWiggle(child.getChildAt(0));
        }
    }
    
    public void deleteItem(int item)
    {
        // Config.run receives only the activity and the code, so the index reaches the handler
        // through this public field.
        selectedItem = item;
        
        Config.run(this, DELETE_PRIVATE_MODEL);
        // Rebuilds the grid from a fresh GET_PRIVATE_MODELS call so that the removed model
        // disappears.
        refreshPrivateGridView();
    }
    
    public void refreshPrivateGridView()
    {
        GridView privateGridView = (GridView) findViewById(R.id.privateGridView);
        AssetImageAdapter aia = (AssetImageAdapter) Config.run(this, GET_PRIVATE_MODELS);
        if(aia == null || aia.getCount() == 0)
        {
            privateGridView.setAdapter(null);
            privateGridView.setVisibility(View.GONE);
            
            findViewById(R.id.privateText).setVisibility(View.GONE);
            // When the last model is deleted in delete mode, the click leaves delete mode. It must
            // come before the next line because updateDeleteBtns makes deleteBtn visible again.
            if(mDelete)
            {
                deleteBtn.performClick();
            }
            deleteBtn.setVisibility(View.GONE);
        }
        else
        {
            privateAdapter = new ImageAdapter( this, aia );
            privateGridView.setAdapter(privateAdapter);
            deleteBtn.setVisibility(View.VISIBLE);
        }
    }
    
    void setupPrivateGridView()
    {
        GridView privateGridView = (GridView) findViewById(R.id.privateGridView);
        // Columns are twice DeviceInfo.ppc(), truncated to int.
        privateGridView.setColumnWidth( (int) (DeviceInfo.ppc() * 2) );
        
        privateGridView.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                selected(false, position);
                
            }
        });
        
        privateGridView.setOnItemLongClickListener( new OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int index, long arg3)
            {
                askDelete(index);
                // Returning true consumes the long press so it is not also handled as a normal
                // click.
                return true;
            }
        });
        
        refreshPrivateGridView();
    }
    
    void askDelete(final int index)
    {
        DialogUtils.showAlert(this, "Delete private model?", "Delete", "No", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The delete runs whatever value which has; only the button index is logged.
                Log.d(TAG, "which = " + which );
                deleteItem(index);
            }
        });
    }
    
    /**
     * Wraps another adapter and puts each of its views, centred, inside a FrameLayout, so the
     * wrapped view can be animated on its own without moving the grid cell.
     */
    private class ImageAdapter extends BaseAdapter 
    {
        private static final String TAG = "AssetImageAdapter";
        BaseAdapter adapter;
        Context context;
        
        public ImageAdapter(Context ctx, BaseAdapter wrap) 
        {
            adapter = wrap;
            context = ctx;
        }

        public int getCount() 
        {
            return adapter.getCount();
        }

        public Object getItem(int position) 
        {
            return adapter.getItem(position);
        }

        public long getItemId(int position) 
        {
            return adapter.getItemId(position);
        }

        public View getView(int position, View convertView, ViewGroup parent) 
        {
           
            View v, child = null;
            FrameLayout l = null;
            
            // On recycling, the frame's first child is passed to the wrapped adapter as its
            // convertView, so the inner view is reused as well.
            if( convertView != null )
            {
                l = (FrameLayout) convertView;
                child = l.getChildAt(0);
            }
            else
                l = new FrameLayout(context);
            
            v = adapter.getView(position, child, l);
            
            android.view.ViewGroup.LayoutParams ovlp = v.getLayoutParams();
            
            // Copies the wrapped view's width and height into FrameLayout params, adding centre
            // gravity.
            FrameLayout.LayoutParams vlp = new FrameLayout.LayoutParams(ovlp.width, ovlp.height);
            vlp.gravity = Gravity.CENTER;
            v.setLayoutParams(vlp);
            
            // Only a newly created frame needs the view added; a recycled frame already holds it.
            if (child == null)
                l.addView(v);
            
            // New or recycled cells start wiggling when they are bound during delete mode.
            if( mDelete && wiggleStart <= position )
                v.startAnimation( AnimationUtils.loadAnimation( context, R.anim.mf_widget_wiggle ) );
            
            return l;
        }
        
        public void updateWiggle(View v)
        {
            if( mDelete ){
                v.startAnimation( AnimationUtils.loadAnimation( context, R.anim.mf_widget_wiggle ) );
            }else{
                v.clearAnimation();
            }
        }
    }

    public void setupPublicGridView()
    {
        GridView publicGridView = (GridView) findViewById(R.id.publicGridView);
        publicGridView.setColumnWidth( (int) (DeviceInfo.ppc() * 2) );
    
        publicGridView.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                selected(true, position);
                
            }
        });
        
        AssetImageAdapter aia = (AssetImageAdapter) Config.run(this, GET_PUBLIC_MODELS);

        ImageAdapter adapter = new ImageAdapter(this, aia); 
    
        publicGridView.setAdapter(adapter);
        
        // An empty public set hides the grid and its label, although the adapter stays attached.
        if( aia.getCount() == 0 )
        {
            publicGridView.setVisibility(View.GONE);
            findViewById(R.id.publicText).setVisibility(View.GONE);
        }
    }
    
    public void selected(boolean pub, int index)
    {
        if( mDelete )
        {
            if( !pub )
                askDelete(index);
        }
        else
        {
            Intent i = new Intent();
            if( pub )
                i.setData( Uri.parse( "public_model://" + index) );
            else
                i.setData( Uri.parse( "private_model://" + index) );
            setResult(RESULT_OK, i );
            finish();
        }
        

    }
    
    // if deleting, stop deleting.
    @Override
    public void onBackPressed()
    {
        // Going through deleteBtn resets the buttons and stops the wiggles as well as clearing the
        // flag.
        if( mDelete )
            deleteBtn.performClick();
        else
            super.onBackPressed();
    }

}
