/*
 * Holds one progress snapshot of a backup: mode, level, current volume name, page totals and a
 * percentage, all set by the constructor and read through getters. The fields are package-private,
 * so code in the same package can also read or change them directly.
 */
package com.bralevo.util.backup;

/**
 * Contains information about a currently occurring backup operation.
 *
 */
public class VBackupProgressStatus {
   int vBackupMode;
   int vBackupLevel;
   String currentVolumeName;
   int totalPagesToBeProcessed;
   int totalPagesProcessed;
   /**
    * Stored exactly as passed in, not computed from the two page counts.
    */
   int progressPercentage;



   public VBackupProgressStatus(int mode, int level, String volname,
                                int pagesTobeProcessd, int pagesProcessed,
                                int percentage) {
      vBackupMode = mode;
      vBackupLevel = level;
      currentVolumeName = volname;
      totalPagesToBeProcessed = pagesTobeProcessd;
      totalPagesProcessed = pagesProcessed;
      progressPercentage = percentage;
   } // VBackupProgressStatus()

   public int getVBackupMode() {
      return vBackupMode;
   }

   public int getVBackupLevel() {
      return vBackupLevel;
   }

   public String getCurrentVolumeName() {
      return currentVolumeName;
   }

   public int getTotalPagesToBeProcessed() {
      return totalPagesToBeProcessed;
   }

   public int getTotalPagesProcessed() {
      return totalPagesProcessed;
   }

   public int getPercentage() {
      return progressPercentage;
   }

}
