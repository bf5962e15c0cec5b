// Stand-in for play-services-base's OptionalModuleApi (newer than the play-services-base this
// build uses), which ML Kit's recognizer interface extends. Nothing calls its members.
package com.google.android.gms.common.api;

public interface OptionalModuleApi {
}
