/*
 * Callback interface for parameter, value and alarm changes; it also accepts its model through
 * registerModel.
 */
package se.alretra.microconf.system.model;

public interface IModelListener extends IModelHolder {
    void parameterChanged(int i, int value);
    void valueChanged(int i, int value);
    void alarmChanged(Alarm alarm);
    @Override
    void registerModel(IModel model);
}
