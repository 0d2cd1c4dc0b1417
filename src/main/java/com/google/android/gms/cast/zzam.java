/*
 * Handles the result of a task for a CastRemoteDisplayLocalService. It passes a success or failure
 * message to the service's zzm, and on failure also reports Status 2202 to the Callbacks obtained
 * through zzg.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class zzam implements OnCompleteListener {

    final CastRemoteDisplayLocalService service;

    zzam(CastRemoteDisplayLocalService castRemoteDisplayLocalService) {
        this.service = castRemoteDisplayLocalService;
    }

    @Override
    public final void onComplete(Task task) {
        if (task.isSuccessful()) {
            CastRemoteDisplayLocalService.zzm(this.service, "remote display stopped");
        } else {
            CastRemoteDisplayLocalService.zzm(this.service, "Unable to stop the remote display, result unsuccessful");
            CastRemoteDisplayLocalService.Callbacks callbacks = (CastRemoteDisplayLocalService.Callbacks) CastRemoteDisplayLocalService.zzg(this.service).get();
            // The result of get() can be null, so the error is reported only when callbacks exist.
            if (callbacks != null) {
                callbacks.onRemoteDisplaySessionError(new Status(2202));
            }
        }
        // This runs after either branch, so zzj receives null whether or not the task succeeded.
        CastRemoteDisplayLocalService.zzj(this.service, null);
    }
}
