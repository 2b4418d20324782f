/*
 * Manages a Swing tabbed pane of views keyed by string id, and can hide and reshow tabs while
 * keeping their order. Maps link ids to views, components to ids and ids to visibility flags, and
 * viewList keeps insertion order for rebuilding the pane. A change of selection notifies
 * tab-change listeners and moves focus between views that implement IFocusChangedListener, with
 * hasFocusMap preventing repeated notices. Registered view controllers supply registration values,
 * and hideable ones call back showMe to hide or show their tab; init applies their starting
 * visibility.
 */
package se.alretra.microconf.gui.controller;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.util.event.EventHandler;
import se.alretra.microconf.system.util.event.IListener;

public class TabControllerImp implements ITabController,
            LanguageManager.ILanguageListener, IViewController.IViewShowOrHideThisTabListener {

    private final HashMap<String, IView> idToView = new HashMap<String, IView>();

    /**
     * Insertion order of added views; showMe rebuilds the pane from this list, so a reshown tab
     * returns to its original position.
     */
    ArrayList<IView> viewList = new ArrayList<IView>();

    /**
     * Visibility per view id; showMe needs an entry here, so ids must first come through addView.
     */
    private final HashMap<String, Boolean> idToVisibleFlag = new HashMap<String, Boolean>();

    private final HashMap<Component, String> componentToId = new HashMap<Component, String>();

    JTabbedPane tabbedPane = new JTabbedPane();

    private final EventHandler tabCangeEventHandler = new EventHandler();

    Set<IViewController> viewControllerSet = new HashSet<IViewController>();

    String id;

    private IFocusChangedListener focusChangedListener;

    /**
     * Focus-aware view last given focus by a tab switch, or null when the selected view is not
     * focus-aware.
     */
    IFocusChangedListener lastActive;

    /**
     * Last focus state sent to each view, so a notice goes out only when the state differs; a
     * missing entry counts as no focus.
     */
    private final Map<IFocusChangedListener, Boolean> hasFocusMap = new HashMap<IFocusChangedListener, Boolean>();

    @Override
    public String getActiveTabId() {
        // Null when no tab is selected.
        return componentToId.get(tabbedPane.getSelectedComponent());
    }

    public TabControllerImp(final String id) {
        this.id = id;
        tabbedPane.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent event) {
                IView selectedView = idToView.get(getTabId());

                // Listeners hear of the switch before focus moves between views.
                tabCangeEventHandler.sendEvent(TabControllerImp.this);
                // The old view loses focus first, then the newly selected view gains it, and only
                // if it does not already hold it.
                if (lastActive != null && hasFocus(lastActive)) {
                    lastActive.focusChanged(false);
                    setHasFocus(lastActive, false);
                }
                if (selectedView instanceof IFocusChangedListener) {
                    IFocusChangedListener iFocusChangedListener = (IFocusChangedListener) selectedView;
                    if (!hasFocus(iFocusChangedListener)) {
                        iFocusChangedListener.focusChanged(true);
                        setHasFocus(iFocusChangedListener, true);
                        lastActive = iFocusChangedListener;
                    }
                } else {
                    lastActive = null;
                }
            }
        });
        LanguageManager.registerListener(this);
    }

    private boolean hasFocus(IFocusChangedListener iFocusChangedListener) {
        Boolean b = hasFocusMap.get(iFocusChangedListener);
        if (b == null)
            return false;
        return b;
    }

    private void setHasFocus(IFocusChangedListener iFocusChangedListener, boolean state) {
        hasFocusMap.put(iFocusChangedListener, state);
    }

    @Override
    public void switchTab(String tabId) {
        // Selects only when the view's component is currently in the pane, so the id of a hidden
        // tab changes nothing.
        if (idToView.containsKey(tabId)) {
            for (Component tab : tabbedPane.getComponents()) {
                if (idToView.get(tabId).getComponent() == tab) {
                    tabbedPane.setSelectedComponent(idToView.get(tabId).getComponent());
                }
            }
        }
    }

    @Override
    public JComponent getComponent() {
        return tabbedPane;
    }

    @Override
    public void addView(IView view) {
        // Duplicate views are ignored; the tab is added with an empty title, and languageChanged
        // then fills in localized titles for every tab.
        if (viewList.contains(view)) {
            return;
        }
        viewList.add(view);
        idToView.put(view.getId(), view);
        componentToId.put(view.getComponent(), view.getId());
        tabbedPane.add("", view.getComponent());
        languageChanged(LanguageManager.getLanguage());
        idToVisibleFlag.put(view.getId(), true);
    }

    @Override
    public void addTabChangedListener(IListener l) {
        tabCangeEventHandler.addListener(l);
    }

    @Override
    public void removeTabChangedListener(IListener l) {
        tabCangeEventHandler.removeListener(l);
    }

    @Override
    public int[] getRegistrationValues() {
        // Concatenates the registration values of each controller that returns non-null and is not
        // a hidden hideable tab; for example [1, 2] from one controller and a hidden [3] give [1,
        // 2]. Order follows HashSet iteration.
        ArrayList<Integer> tmp = new ArrayList<Integer>();
        for (IViewController viewController : viewControllerSet) {
            if (viewController.getRegistrationValues() != null) {
                boolean visible = true;
                if (viewController instanceof IHideableTabController) {
                    visible = ((IHideableTabController) viewController).isHideableTabVisible();
                }
                if (visible) {
                    int[] registrationValues = viewController.getRegistrationValues();

                    for (int i : registrationValues) {
                        Integer i1 = i;
                        tmp.add(i1);
                    }
                }
            }
        }
        int[] tmp2 = new int[tmp.size()];
        int j = 0;
        for (Integer i : tmp) {
            tmp2[j++] = i;
        }

        return tmp2;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void removeView(String id) {
        // Throws if the id is unknown. The view is also dropped from viewList and idToVisibleFlag,
        // so a later rebuild in showMe does not add it back.
        tabbedPane.remove(idToView.get(id).getComponent());
        componentToId.remove(idToView.get(id).getComponent());
        viewList.remove(idToView.get(id));
        idToVisibleFlag.remove(id);
        idToView.remove(id);

    }

    @Override
    public void addViewController(IViewController viewController) {
        viewControllerSet.add(viewController);
        // Hideable controllers get this object as their show/hide listener, which routes their
        // requests to showMe.
        if (viewController instanceof IHideableTabController) {
            ((IHideableTabController) viewController).setViewShowOrHideThisTabListener(this);
        }

    }

    @Override
    public String getTabId() {
        return componentToId.get(tabbedPane.getSelectedComponent());
    }

    @Override
    public void languageChanged(StringManager stringMgr) {
        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
            // Maps tab component to id, id to view, and the view's title key to text; a title is
            // set only when it is non-null and has changed.
            String title = stringMgr.getString(idToView.get(componentToId.get(tabbedPane
                        .getComponentAt(i))).getTitle());
            if (title != null && !title.equals(tabbedPane.getTitleAt(i)))
                tabbedPane.setTitleAt(i, title);
        }
    }

    @Override
    public void showMe(String id, boolean state) {

        // Throws if the id was never added, since get returns null.
        if (idToVisibleFlag.get(id).equals(state)) // nothing has to be changed
        {
            return;
        }
        // Hiding removes one tab, while showing rebuilds the pane from viewList; with views A, B,
        // C and B hidden the pane holds A, C, and showing B gives A, B, C rather than appending B.
        if (!state) {
            tabbedPane.remove(idToView.get(id).getComponent());
            idToVisibleFlag.put(id, false);
        } else {
            idToVisibleFlag.put(id, true);
            tabbedPane.removeAll();
            for (IView view : viewList) {
                if (idToVisibleFlag.get(view.getId())) {
                    tabbedPane.add(view.getComponent());
                }
            }
            // Rebuilt tabs carry no titles until this pass sets them.
            languageChanged(LanguageManager.getLanguage());

        }

    }

    @Override
    public void setFocusChagedListener(IFocusChangedListener listener) {
        this.focusChangedListener = listener;
    }

    @Override
    public void focusChanged(boolean hasFocus) {
        // The outer listener is told first.
        if (focusChangedListener != null) {
            focusChangedListener.focusChanged(hasFocus);
        }

        // hasFocus(null) gives false, so a null lastActive is skipped here.
        if (!hasFocus && hasFocus(lastActive)) {
            lastActive.focusChanged(false);
            setHasFocus(lastActive, false);
        }
        // The selected view is then brought in line with the new focus state, and notified only on
        // a change.
        IView selectedView = idToView.get(getTabId());
        if (selectedView instanceof IFocusChangedListener) {
            IFocusChangedListener iFocusChangedListener = (IFocusChangedListener) selectedView;
            if (hasFocus(iFocusChangedListener) != hasFocus) {
                setHasFocus(iFocusChangedListener, hasFocus);
                iFocusChangedListener.focusChanged(hasFocus);
            }
        }

    }

    @Override
    public void init() {
        // Applies each hideable controller's current visibility through showMe, which requires its
        // id to match an added view.
        for (IViewController viewController : viewControllerSet) {
            if (viewController instanceof IHideableTabController) {
                showMe(((IHideableTabController) viewController).getId(),
                            ((IHideableTabController) viewController).isHideableTabVisible());
            }
        }

    }

}
