package com.bralevo.util.backup;

/**
 * Specialization of BackupVisitor that may be used to call back to
 * the StartRollforward session and make changes to the filename
 * characteristics of the logical log device.
 *
 */
public class RollforwardVisitor extends BackupVisitor
{
}
