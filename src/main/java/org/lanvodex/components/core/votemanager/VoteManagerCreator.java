/*
 * Declares an empty public class whose only member is the implicit no-argument constructor.
 */
package org.lanvodex.components.core.votemanager;

public class VoteManagerCreator {
}
