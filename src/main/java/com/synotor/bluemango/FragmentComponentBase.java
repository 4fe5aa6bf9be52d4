/*
 * Abstract Hilt component for the activity-retained scope: it is an ActivityRetainedComponent and
 * also exposes the entry points through which ActivityComponentManager obtains an activity
 * component builder and the retained lifecycle is reached, with the nested Builder as its
 * subcomponent builder.
 */
package com.synotor.bluemango;

import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.internal.GeneratedComponent;

public abstract class FragmentComponentBase implements ActivityRetainedComponent
        , ActivityComponentManager.ActivityComponentBuilderEntryPoint
        , HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint
        , GeneratedComponent {

    /**
     * Declares nothing beyond what ActivityRetainedComponentBuilder already declares.
     */
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {}

}
