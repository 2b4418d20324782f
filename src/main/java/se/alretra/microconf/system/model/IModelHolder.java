/*
 * Lets an object be handed the model it works with.
 */
package se.alretra.microconf.system.model;

public interface IModelHolder {
    void registerModel(IModel iModel);
}
