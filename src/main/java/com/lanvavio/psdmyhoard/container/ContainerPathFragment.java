/*
 * Keeps a breadcrumb of containers in two lists. activePath runs from the root to the container
 * now shown, and inactivePath holds containers stepped back from, which can be reached again going
 * forward. Every change to the lists calls renderPath, which rebuilds the pathLayout views on the
 * UI thread, active elements first and then inactive ones. Clicking an active element collapses
 * the path to it, and clicking an inactive one moves forward to it; either way, a new view model
 * for that container goes to the activity's ContainerSelectListener. Both lists and the visibility
 * are saved under numbered keys and read back in onCreate.
 */
package com.lanvavio.psdmyhoard.container;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvavio.arch.mvvm.MVVM;
import com.lanvavio.arch.mvvm.android.MVVMFragment;
import com.lanvavio.arch.mvvm.android.ParcelableModel;
import com.lanvavio.psdmyhoard.R;
import com.lanvavio.psdstoremanagerentities.Container;
import com.lanvavio.psdstoremanagerentities.vm.ContainerVM;

import java.util.Iterator;
import java.util.LinkedList;

public class ContainerPathFragment extends MVVMFragment
{
	
	/**
	 * Keys are formed as prefix_index, such as path_0 and path_1, and are read back until the
	 * first missing index.
	 */
	private static String PATH_KEY = "path";
	private static String INACTIVE_PATH_KEY = "inactive_path";

	
	
	public interface ContainerSelectListener
	{
		void onContainerSelected(ContainerVM container);
	}
	
	private void addPathElement(LayoutInflater inflater, int resourceID, ViewGroup parent, Container node )
	{
		// The handler tells active from inactive elements by the id of the inflated view, and the
		// tag tells it which container the element stands for.
		final TextView v = (TextView)inflater.inflate(resourceID, parent, false);
		v.setText(node.getName());
		v.setTag(node);
		v.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View view)
			{
				Container container = (Container) view.getTag();
				if(view.getId() == R.id.path_element_active)
				{
					collapseTo(container);
				}
				else 
				{
					navigateForward(container);
				}
				
				MVVM psdMVvm = getDefaultPM().getMVVM();
				ContainerVM vm = (ContainerVM) psdMVvm.createVM(container);
				
				
				ContainerSelectListener listener = (ContainerSelectListener) getActivity();
				listener.onContainerSelected(vm);
			}
		});
		parent.addView(v);
	}
	
	private void renderPath(final LinkedList<Container> activePath, final LinkedList<Container> inactivePath)
	{
		final Activity a = getActivity();
		
		
		// Posting to the UI thread lets any caller trigger a render, and removeAllViews makes each
		// render replace the previous one.
		a.runOnUiThread(new Runnable()
		{
			
			@Override
			public void run()
			{
				ViewGroup pathLayout = (ViewGroup) a.findViewById(R.id.pathLayout);
				
				LayoutInflater layoutInflater = (LayoutInflater) a.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				pathLayout.removeAllViews();
				
				for(Container node : activePath)
				{
					addPathElement(layoutInflater, R.layout.path_element_active, pathLayout, node);
				}
				
				
				for(Container node : inactivePath)
				{
					addPathElement(layoutInflater, R.layout.path_element_inactive, pathLayout, node);
				}
			}
		});
		
	}
	
	
	/**
	 * Set by setRootContainer, or on restore to the first saved path element.
	 */
	Container currentContainer;
	/**
	 * The last element is the container now shown; the list must not be empty when
	 * getLastContainer or pushContainer runs.
	 */
	LinkedList<Container> activePath = new LinkedList<Container>();
	LinkedList<Container> inactivePath = new LinkedList<Container>();
	


	public Container getCurrentContainer()
	{
		return currentContainer;
	}
	
	/**
	 * Moves up to numberPathElements trailing containers to the front of inactivePath, keeping
	 * their order; a path of one element is left as is. Example: active [A,B,C] and 2 give active
	 * [A] and inactive [B,C].
	 */
	public void navigateBack(int numberPathElements)
	{
		Iterator<Container> i = activePath.descendingIterator();
		if(activePath.size() <= 1)
		{
			return;
		}
		while ( i.hasNext() && numberPathElements>0 )
		{
			Container nodeToMove = i.next();
			inactivePath.addFirst(nodeToMove);
			i.remove();
			
			numberPathElements--;
		}
		renderPath(activePath,inactivePath);
	}
	
	
	public void pushContainer(Container node)
	{
		Container lastContainer = getLastContainer();
		
		//Only update the path, if the new node is not already the last element of the active path
		if(!lastContainer.getDbId().equals(node.getDbId()))
		{
			// Going somewhere new also clears inactivePath, since the old forward history no
			// longer applies.
			activePath.addLast(node);
			inactivePath.clear();
			renderPath(activePath,inactivePath);
		}
	}

	public void setPath(LinkedList<Container> path)
	{
		// The given list is used directly, not copied, and forward history is dropped.
		activePath = path;
		
		inactivePath = new LinkedList<Container>();
		
		renderPath(activePath,inactivePath);
	}

	public Container getLastContainer()
	{
		return activePath.getLast();
	}

	protected void navigateForward(Container container)
	{
		// Inactive elements move back front first, up to and including the one with the given id.
		// Example: inactive [B,C,D] and target C leave inactive [D]; if no id matches, all of them
		// move.
		Iterator<Container> it = inactivePath.iterator();
		
		while(it.hasNext())
		{
			Container nodeToReactivate = it.next();
			
			activePath.addLast(nodeToReactivate);
			
			it.remove();
			
			if(nodeToReactivate.getDbId().equals(container.getDbId()))
			{
				break;
			}
			
		}
		
		renderPath(activePath,inactivePath);
	}


	public void refresh()
	{
		// Re-renders the current active path, and through setPath it also empties the inactive
		// path.
		setPath(activePath);
	}


	public void collapseTo(Container container)
	{
		// Elements after the match move to the front of inactivePath, and the match stays last in
		// activePath; if nothing matches, activePath ends empty.
		Iterator<Container> i = activePath.descendingIterator();
		
		while(i.hasNext())
		{
			Container nodeToMove = i.next();
			if(nodeToMove.getDbId().equals(container.getDbId()))
			{
				break;
			}
			
			inactivePath.addFirst(nodeToMove);
			i.remove();
		}
		
		renderPath(activePath, inactivePath);
	}


	public void setRootContainer(Container root)
	{
		this.currentContainer = root;
		
		LinkedList<Container> path = new LinkedList<Container>();
		path.add(root);
		
		setPath(path);
	}


	public void removeInactive(Container container)
	{
		// Only the first inactive element with a matching database id is removed.
		Iterator<Container> i = this.inactivePath.iterator();
		
		while( i.hasNext() )
		{
			Container nodeToMove = i.next();
			if(nodeToMove.getDbId().equals(container.getDbId()))
			{
				i.remove();
				break;
			}
		}
		
		renderPath(activePath, inactivePath);
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		if(savedInstanceState!=null)
		{
			renderPath(activePath,inactivePath);
			
			// Reapplies the hidden or shown state saved in onSaveInstanceState.
			if(! savedInstanceState.getBoolean("FRAG_CONTAINER_PATH_VISIBLE"))
			{
				getActivity().getSupportFragmentManager().beginTransaction()
				.hide(this)
				.commit();
			}
			else
			{
				getActivity().getSupportFragmentManager().beginTransaction()
				.show(this)
				.commit();
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if(savedInstanceState!=null)
		{
			
			int i = 0;
			
			// Indices must run contiguously from 0, as onSaveInstanceState writes them; the first
			// gap ends the list.
			while(true)
			{
				
				ParcelableModel<Container> p = savedInstanceState.getParcelable(String.format("%s_%d", PATH_KEY, i));
				
				if(p==null)
				{
					break;
				}			
				
				Container n = p.getModel(getDefaultPM());
				if(i == 0)
				{
					currentContainer = n;
				}
				activePath.add(n);
				
				i++;
			}
	
			i = 0;
			while(true)
			{
				
				// The index advances inside the key expression, so a null model is skipped without
				// stopping the loop.
				ParcelableModel<Container> p = savedInstanceState.getParcelable(String.format("%s_%d", INACTIVE_PATH_KEY, i++));
				
				if(p==null)
				{
					break;
				}
				Container container = p.getModel(getDefaultPM());
				if(container != null)
				{
					inactivePath.add(container);
				}
				
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_container_path, container, false);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		int i=0;
		
		for(Container node : activePath)
		{
			String key = String.format("%s_%d", PATH_KEY, i++);
			ParcelableModel<Container> p = new ParcelableModel<>(Container.class,key,node);
			outState.putParcelable(p.getKey(), p);
		}
		
		i=0;
		for(Container node : inactivePath)
		{
			String key = String.format("%s_%d", INACTIVE_PATH_KEY, i++);
			ParcelableModel<Container> p = new ParcelableModel<>(Container.class,key,node);
			outState.putParcelable(p.getKey(), p);
		}
		
		// Saved so onActivityCreated can hide or show the fragment again.
		outState.putBoolean("FRAG_CONTAINER_PATH_VISIBLE", this.isVisible());
	}
}
