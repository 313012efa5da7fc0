/*
 * Chooses a retry limit in priority order: a registered RetryLimitService, then a RetryLimitConfig
 * found among the processors built for the owner and provider, then 3.
 */
package com.jalnolin;

public class RetryLimitResolver {

    private static final int DEFAULT_LIMIT = 3;

    public int resolveLimit(String owner, CameraCharacteristicsProvider provider) {
        RetryLimitService service = ServiceLocator2.get(RetryLimitService.class);
        if (service != null) {
            return service.getRetryLimit();
        }
        RetryLimitConfig config = PipelineFactory.createProcessors(owner, provider).find(RetryLimitConfig.class);
        if (config != null) {
            return config.getRetryLimit();
        }
        return DEFAULT_LIMIT;
    }
}
