/*
 * Holds a CommService, a running flag set to false, and a LinkedBlockingQueue built with no bound,
 * so its capacity is Integer.MAX_VALUE.
 */
package com.sylano.services.avi;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class CommandDispatcher {
	boolean m_running = false;
	BlockingQueue m_commandQueue =  new LinkedBlockingQueue();
	CommService m_service;
	
	public CommandDispatcher(CommService iService)
	{
		m_service = iService;
		m_running = false;
	}
}
