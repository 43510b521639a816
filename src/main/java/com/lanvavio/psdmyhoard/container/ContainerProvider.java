/*
 * Gives callers the container view model a component currently works on.
 */
package com.lanvavio.psdmyhoard.container;

import com.lanvavio.psdstoremanagerentities.vm.ContainerVM;

public interface ContainerProvider
{
	public ContainerVM getContainerVM();
}
