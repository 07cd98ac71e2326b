/*
 * Local EJB contract: start with a host name, topic and port, read JMS messages with a time limit,
 * then close.
 */
package com.dalvevan.vfd;

import javax.ejb.Local;
import javax.jms.Message;

@Local
public interface AuditTopicReaderLocal {

	public void start(String vcdHostName, String topicName, int vfdPort);

	public void close();

	public Message readMessage(long duration);


}
