/*
 * Holds one progress report for an app install: bytes downloaded, the total size and a status
 * decoded from a byte.
 */
package bravoro.sbrc.client;

public class InstallProgress {
    public final long downloaded;
    public final long totalSize;
    public final Status status;

    InstallProgress(long downloaded, long totalSize, byte status) {
        this.downloaded = downloaded;
        this.totalSize = totalSize;
        this.status = Status.valueOf(status);
    }

    public enum Status {
        kDownloading, kInstalling, kFinished;

        static Status valueOf(byte status) {
            switch (status) {
                case 0: return kDownloading;
                case 1: return kInstalling;
                case 2: return kFinished;
                // Codes other than 0, 1 and 2 give null, so status can be null.
                default: return null;
            }
        }
    }
}
