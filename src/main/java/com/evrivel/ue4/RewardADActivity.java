/*
 * Empty package-private base class that TangramRewardADActivity extends.
 */
package com.evrivel.ue4;

class RewardADActivity {

}
