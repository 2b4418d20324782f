/*
 * Creates a fresh ModelImp on each call, returned as IModel.
 */
package se.alretra.microconf.system.model;

public final class ModelFactory{
	private ModelFactory(){}
	
	public static IModel createModel(){
		return new ModelImp();
	}
}
