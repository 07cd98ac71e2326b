package com.dalvevan.vnd.messagebeans;

import com.dalvevan.vnd.LayoutUpdaterLocal;

import javax.ejb.EJB;
import javax.jms.Message;
import javax.jms.MessageListener;

import org.apache.log4j.Logger;

/**
 * JMS messages are received but dropped; layouts change only through update.
 */
public class LayoutUpdateSchedulerBean implements MessageListener {
	
	private static final Logger log = Logger.getLogger(LayoutUpdateSchedulerBean.class);
	
	@EJB
	private LayoutUpdaterLocal layoutUpdaterBean;
	
	@Override
	public void onMessage(Message message) {
		// incoming messages are ignored
	}
	
	/**
	 * Convenience method that updates a layout directly, without the JMS mechanisms.
	 */
	public void update(long layoutId){
		// Relies on the container injecting layoutUpdaterBean; a directly constructed instance
		// leaves it null.
		layoutUpdaterBean.updateContents(layoutId);
		log.debug("LayoutUpdateScheduler has updated layout "+layoutId);
	}

}
