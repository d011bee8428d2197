package com.zalriria.common.photo;

/**
 * Handed to WorkerActivityLauncher along with a photo bucket id. No callback is called on it yet.
 */
public interface PhotoBucketFetchDelegate {
}
