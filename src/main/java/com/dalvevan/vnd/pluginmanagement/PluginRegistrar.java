/*
 * Receives plugin registration requests from a JMS queue and hands each one to the plugin
 * registry. The payload of an ObjectMessage is cast to a PluginRegistrationMessage, and its name
 * and JNDI location go to registerPlugin. Any other message type is ignored.
 */
package com.dalvevan.vnd.pluginmanagement;

import com.dalvevan.api.vnd.messages.PluginRegistrationMessage;

import javax.ejb.ActivationConfigProperty;
import javax.ejb.EJB;
import javax.ejb.MessageDriven;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

import org.apache.log4j.Logger;

@MessageDriven(
messageListenerInterface = MessageListener.class,
mappedName = "jms/registrationQueue",
activationConfig =
{
	@ActivationConfigProperty(propertyName = "destinationType", propertyValue = "javax.jms.Queue")  
})

public class PluginRegistrar implements MessageListener
{
	private static final Logger log = Logger.getLogger(PluginRegistrar.class);
	
	@EJB
	PluginRegistryLocal pluginRegistry;
	
	
	@Override
	public void onMessage(Message message) 
	{
		PluginRegistrationMessage regMessage =  null;
		//check message type 
		if(message instanceof ObjectMessage)
		{
			ObjectMessage oMsg=(ObjectMessage)message;
			try 
			{
				// A payload that is not a PluginRegistrationMessage throws here and leaves
				// regMessage null, so only the generic text is logged.
				regMessage=(PluginRegistrationMessage)oMsg.getObject();
			//take the object and register
	            pluginRegistry.registerPlugin(regMessage.getName(),
	            		regMessage.getJndiLocation());
			}
			catch (Exception e)
			{
				StringBuffer errorMsg=new StringBuffer("Error registering plugin");
				if (regMessage!=null)
				{
					errorMsg.append("Plugin Name: ");
					errorMsg.append(regMessage.getName());
					errorMsg.append("\n");
					errorMsg.append("JNDI Location: ");
					errorMsg.append(regMessage.getJndiLocation());
				}
				// Failures are only logged and never rethrown, and the stack trace appears only at
				// debug level.
				log.warn(errorMsg.toString());
				log.debug("Stack trace",e);
			}
		}
	}
}
