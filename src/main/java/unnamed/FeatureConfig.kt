/*
 * Reads feature switches from remote config.
 */
package unnamed

/** Feature switches, read from remote config; login traces are on unless it turns them off. */
class FeatureConfig(val remoteConfig: RemoteConfigRepository) {
    /**
     * Only "true", in any letter case, turns traces on.
     */
    fun isLoginTraceEnabled() = remoteConfig.getString("login_trace_enabled", "true").toBoolean()
}
