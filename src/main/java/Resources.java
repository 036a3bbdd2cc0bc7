/**
 * Defines integer resource identifiers, each packing a type number above bit SHIFT and a sequence
 * index below it, so id >> SHIFT recovers the type and id & 0xFFFF the index; WIN_MID = (2 << 16)
 * | 6 = 131078 yields type 2 and index 6. Type 1 holds fonts, images, .sg files, level data and
 * scripts, indexed 0 to 305, and type 2 holds MIDI music and WAV sounds, indexed 0 to 13, with no
 * repeats within a type. TOTAL_PAK_FILES evaluates to 2. The -1 entries all share one value, and
 * -1 is never equal to any packed id, since every packed id is positive. All of these are
 * compile-time constants, so Java copies them into the classes that use them, and those classes
 * must be recompiled after any value changes.
 */
public class Resources
{
    /**
     * Amount to shift to determine the "type" of a resource. 
     * Constants to specify a resource specify the type of the resource in the upper 16 bits, and the resources actual ID. 
     * Thus, a resource with the type specified by 1 and the 5th value in sequence for this type would have a value of 
     * (1 &lt;&lt; 16) | 5 or 65541.
     */
    public static final int 
            SHIFT = 16, 
            
            TOTAL_PAK_FILES = 0
            + 1
            
            + 1,
            
            JAR                     = 0,                                                                                  // 0x0
            _1_PAK                  = 1,                                                                                  // 0x1
            _2_PAK                  = 2,                                                                                  // 0x2
            
            FONT_BIG_BFT            = (1 << 16)     | 0,                                                                 // 0x10000 // "font_big.bft"
            FONT_BIG_PNG            = (1 << 16)     | 1,                                                                 // 0x10001 // "font_big.png"

            FONT_SMALL_BFT          = (1 << 16)     | 2,                                                                 // 0x10002 // "font_small.bft"
            FONT_SMALL_PNG          = (1 << 16)     | 3,                                                                 // 0x10003 // "font_small.png"
            
            FONT_SMALL_2_BFT        = (1 << 16)     | 4,                                                                 // 0x10004 // "font_small_2.bft"
            FONT_SMALL_2_PNG        = (1 << 16)     | 5,                                                                 // 0x10005 // "font_small_2.png"
                        
            ARRAYS_BIN              = (1 << 16)     | 6,                                                                 // 0x10006 // "arrays.bin"

            LEVEL0_1_RMS            = (1 << 16)     | 7,                                                                 // 0x10007 // "level0_1.rms"  
            LEVEL1_1_RMS            = (1 << 16)     | 8,	                                                                // 0x10008 // "level1_1.rms"
            LEVEL2_1_RMS            = (1 << 16)     | 9,                                                                 // 0x10009 // "level2_1.rms"
            LEVEL3_1_RMS            = (1 << 16)     | 10,                                                                 // 0x1000a // "level3_1.rms"
            LEVEL4_1_RMS            = (1 << 16)     | 11,	                                                                 // 0x1000b // "level4_1.rms"
            LEVEL5_1_RMS            = (1 << 16)     | 12,	                                                                 // 0x1000c // "level5_1.rms"
            LEVEL6_1_RMS            = (1 << 16)     | 13,                                                                 // 0x1000d // "level6_1.rms"
            LEVEL7_1_RMS            = (1 << 16)     | 14,	                                                                 // 0x1000e // "level7_1.rms"
            LEVEL8_1_RMS            = (1 << 16)     | 15,	                                                                 // 0x1000f // "level8_1.rms"

            COLOURED_BLUE_PNG       = (1 << 16)     | 16,                                                                 // 0x10010 // "coloured_blue.png"
            COLOURED_BLUE_SG        = (1 << 16)     | 17,                                                                 // 0x10011 // "coloured_blue.sg"
            COLOURED_GREEN_PNG      = (1 << 16)     | 18,                                                                 // 0x10012 // "coloured_green.png"
            COLOURED_GREEN_SG       = (1 << 16)     | 19,                                                                 // 0x10013 // "coloured_green.sg"
            COLOURED_RED_PNG        = (1 << 16)     | 20,                                                                 // 0x10014 // "coloured_red.png"
            COLOURED_RED_SG         = (1 << 16)     | 21,	                                                                 // 0x10015 // "coloured_red.sg"
            
            LEVEL1_PNG              = (1 << 16)     | 22,	                                                                 // 0x10016 // "level1.png"
            LEVEL1_SG               = (1 << 16)     | 23,                                                                 // 0x10017 // "level1.sg"
            LEVEL2_PNG              = (1 << 16)     | 24,                                                                 // 0x10018 // "level2.png"
            LEVEL2_SG               = (1 << 16)     | 25,                                                                 // 0x10019 // "level2.sg"
            LEVEL3_PNG              = (1 << 16)     | 26,                                                                 // 0x1001a // "level3.png"
            LEVEL3_SG               = (1 << 16)     | 27,                                                                 // 0x1001b // "level3.sg"
            
            SHARED_PNG              = (1 << 16)     | 28,                                                                 // 0x1001c // "shared.png"
            SHARED_SG               = (1 << 16)     | 29,                                                                 // 0x1001d // "shared.sg"
            
            WAYPOINTS_PNG           = (1 << 16)     | 30,                                                                 // 0x1001e // "waypoints.png"
            WAYPOINTS_SG            = (1 << 16)     | 31,                                                                 // 0x1001f // "waypoints.sg"
            
            ARROW_DOWN_PNG          = (1 << 16)     | 32,                                                                 // 0x10020 // "arrow_down.png"  
            ARROW_UP_PNG            = (1 << 16)     | 33,	                                                                // 0x10021 // "arrow_up.png"
            
            ENDING1_PNG             = (1 << 16)     | 34,                                                                 // 0x10022 // "ending1.png"
            ENDING2_PNG             = (1 << 16)     | 35,                                                                 // 0x10023 // "ending2.png"
            ENDING3_PNG             = (1 << 16)     | 36,	                                                                 // 0x10024 // "ending3.png"
            
            FIGURINES_ARROW_L_PNG   = (1 << 16)     | 37,                                                                 // 0x10025 // "figurines/arrow_l.png"
            FIGURINES_ARROW_R_PNG   = (1 << 16)     | 38,                                                                 // 0x10026 // "figurines/arrow_r.png"
            
            FIGURINES_BACKGROUND_ELEPHANT_PNG  = (1 << 16)     | 39, // 0x10027 // "figurines/background_elephant.png"
            FIGURINES_BACKGROUND_MOUSE_PNG  = (1 << 16)     | 40, // 0x10028 // "figurines/background_mouse.png"
            FIGURINES_BACKGROUND_SID_PNG  = (1 << 16)     | 41, // 0x10029 // "figurines/background_sid.png"
            FIGURINES_BACKGROUND_SQUIRREL_PNG  = (1 << 16)     | 42, // 0x1002a // "figurines/background_squirrel.png"
            FIGURINES_BACKGROUND_TIGER_PNG  = (1 << 16)     | 43, // 0x1002b // "figurines/background_tiger.png"
            
            FIGURINES_ELEPHANT_PNG  = (1 << 16)     | 44, // 0x1002c // "figurines/elephant.png"
            FIGURINES_MOUSE_PNG  = (1 << 16)     | 45, // 0x1002d // "figurines/mouse.png"
            FIGURINES_SID_PNG  = (1 << 16)     | 46, // 0x1002e // "figurines/sid.png"
            FIGURINES_SQUIRREL_PNG  = (1 << 16)     | 47, // 0x1002f // "figurines/squirrel.png"
            FIGURINES_TIGER_PNG  = (1 << 16)     | 48, // 0x10030 // "figurines/tiger.png"
            
            LOAD_ELEPHANT_PNG  = (1 << 16)     | 49, // 0x10031 // "load/elephant.png"
            LOAD_HILL_PNG  = (1 << 16)     | 50, // 0x10032 // "load/hill.png"
            LOAD_ICE_PNG  = (1 << 16)     | 51, // 0x10033 // "load/ice.png"
            LOAD_MOUSE_PNG  = (1 << 16)     | 52, // 0x10034 // "load/mouse.png"
            LOAD_SID_PNG  = (1 << 16)     | 53, // 0x10035 // "load/sid.png"
            LOAD_SQUIRREL_PNG  = (1 << 16)     | 54, // 0x10036 // "load/squirrel.png"
            LOAD_TIGER_PNG  = (1 << 16)     | 55, // 0x10037 // "load/tiger.png"
            
            MENU_SNOW_DOWN_PNG  = (1 << 16)     | 56, // 0x10038 // "menu/snow_down.png"
            MENU_SNOW_RIGHT_PNG  = (1 << 16)     | 57, // 0x10039 // "menu/snow_right.png"
            MENU_SNOW_UP_PNG  = (1 << 16)     | 58, // 0x1003a // "menu/snow_up.png"
            
            PINECONE_PNG  = (1 << 16)     | 59, // 0x1003b // "pinecone.png"
            SPEECH_BUBBLE_ARROW_PNG  = (1 << 16)     | 60, // 0x1003c // "speech_bubble_arrow.png"
            TIPS_PNG  = (1 << 16)     | 61, // 0x1003d // "tips.png"
            
            _26_PNG  = (1 << 16)     | 62, // 0x1003e // "26.png"
            ATTACK_AREA_SG  = (1 << 16)     | 63, // 0x1003f // "attack_area.sg"
            BONUS_PNG  = (1 << 16)     | 64, // 0x10040 // "bonus.png"
            BONUS_SG  = (1 << 16)     | 65, // 0x10041 // "bonus.sg"
            BRIDGE_PNG  = (1 << 16)     | 66, // 0x10042 // "bridge.png"
            BRIDGE_SG  = (1 << 16)     | 67, // 0x10043 // "bridge.sg"
            B_1_PNG  = (1 << 16)     | 68, // 0x10044 // "b_1.png"
            B_11_PNG  = (1 << 16)     | 69, // 0x10045 // "b_11.png"
            B_12_PNG  = (1 << 16)     | 70, // 0x10046 // "b_12.png"
            B_14_PNG  = (1 << 16)     | 71, // 0x10047 // "b_14.png"
            B_15_PNG  = (1 << 16)     | 72, // 0x10048 // "b_15.png"
            B_16_PNG  = (1 << 16)     | 73, // 0x10049 // "b_16.png"
            B_17_PNG  = (1 << 16)     | 74, // 0x1004a // "b_17.png"
            B_18_PNG  = (1 << 16)     | 75, // 0x1004b // "b_18.png"
            B_2_PNG  = (1 << 16)     | 76, // 0x1004c // "b_2.png"
            B_21_PNG  = (1 << 16)     | 77, // 0x1004d // "b_21.png"
            B_22_PNG  = (1 << 16)     | 78, // 0x1004e // "b_22.png"
            B_23_PNG  = (1 << 16)     | 79, // 0x1004f // "b_23.png"
            B_24_PNG  = (1 << 16)     | 80, // 0x10050 // "b_24.png"
            B_25_PNG  = (1 << 16)     | 81, // 0x10051 // "b_25.png"
            B_3_PNG  = (1 << 16)     | 82, // 0x10052 // "b_3.png"
            B_4_PNG  = (1 << 16)     | 83, // 0x10053 // "b_4.png"
            B_5_PNG  = (1 << 16)     | 84, // 0x10054 // "b_5.png"
            B_6_PNG  = (1 << 16)     | 85, // 0x10055 // "b_6.png"
            B_7_PNG  = (1 << 16)     | 86, // 0x10056 // "b_7.png"
            B_8_PNG  = (1 << 16)     | 87, // 0x10057 // "b_8.png"
            CHINEMYS_PNG  = (1 << 16)     | 88, // 0x10058 // "chinemys.png"
            CHINEMYS_SG  = (1 << 16)     | 89, // 0x10059 // "chinemys.sg"
            D1_PNG  = (1 << 16)     | 90, // 0x1005a // "d1.png"
            D15_PNG  = (1 << 16)     | 91, // 0x1005b // "d15.png"
            D17_PNG  = (1 << 16)     | 92, // 0x1005c // "d17.png"
            D2_PNG  = (1 << 16)     | 93, // 0x1005d // "d2.png"
            D20_PNG  = (1 << 16)     | 94, // 0x1005e // "d20.png"
            D21_PNG  = (1 << 16)     | 95, // 0x1005f // "d21.png"
            D22_PNG  = (1 << 16)     | 96, // 0x10060 // "d22.png"
            D23_PNG  = (1 << 16)     | 97, // 0x10061 // "d23.png"
            D24_PNG  = (1 << 16)     | 98, // 0x10062 // "d24.png"
            D7_PNG  = (1 << 16)     | 99, // 0x10063 // "d7.png"
            D9_PNG  = (1 << 16)     | 100, // 0x10064 // "d9.png"
            DISCOVERY_PNG  = (1 << 16)     | 101, // 0x10065 // "discovery.png"
            DISCOVERY_SG  = (1 << 16)     | 102, // 0x10066 // "discovery.sg"
            FALLING_STONE_PNG  = (1 << 16)     | 103, // 0x10067 // "falling_stone.png"
            FALLING_STONE_SG  = (1 << 16)     | 104, // 0x10068 // "falling_stone.sg"
            FELL_SNOW_PLATFORM_PNG  = (1 << 16)     | 105, // 0x10069 // "fell_snow_platform.png"
            FELL_SNOW_PLATFORM_SG  = (1 << 16)     | 106, // 0x1006a // "fell_snow_platform.sg"
            FELL_WATER10_PNG  = (1 << 16)     | 107, // 0x1006b // "fell_water10.png"
            FELL_WATER11_PNG  = (1 << 16)     | 108, // 0x1006c // "fell_water11.png"
            FELL_WATER6_PNG  = (1 << 16)     | 109, // 0x1006d // "fell_water6.png"
            FELL_WATER7_PNG  = (1 << 16)     | 110, // 0x1006e // "fell_water7.png"
            FELL_WATER8_PNG  = (1 << 16)     | 111, // 0x1006f // "fell_water8.png"
            FELL_WATER9_PNG  = (1 << 16)     | 112, // 0x10070 // "fell_water9.png"
            FIRE1_PNG  = (1 << 16)     | 113, // 0x10071 // "fire1.png"
            FIRE2_PNG  = (1 << 16)     | 114, // 0x10072 // "fire2.png"
            FIRE3_PNG  = (1 << 16)     | 115, // 0x10073 // "fire3.png"
            FIRE4_PNG  = (1 << 16)     | 116, // 0x10074 // "fire4.png"
            FIRE5_PNG  = (1 << 16)     | 117, // 0x10075 // "fire5.png"
            FIRE6_PNG  = (1 << 16)     | 118, // 0x10076 // "fire6.png"
            FIRE7_PNG  = (1 << 16)     | 119, // 0x10077 // "fire7.png"
            FIRE8_PNG  = (1 << 16)     | 120, // 0x10078 // "fire8.png"
            FISH_PNG  = (1 << 16)     | 121, // 0x10079 // "fish.png"
            FISH_SG  = (1 << 16)     | 122, // 0x1007a // "fish.sg"
            FLOWER_LICK_PNG  = (1 << 16)     | 123, // 0x1007b // "flower_lick.png"
            FLOWER_LICK_SG  = (1 << 16)     | 124, // 0x1007c // "flower_lick.sg"
            HEART_PNG  = (1 << 16)     | 125, // 0x1007d // "heart.png"
            HELP_PIG_PNG  = (1 << 16)     | 126, // 0x1007e // "help_pig.png"
            HELP_PIG_SG  = (1 << 16)     | 127, // 0x1007f // "help_pig.sg"
            HILL_SG  = (1 << 16)     | 128, // 0x10080 // "hill.sg"
            HINT_PNG  = (1 << 16)     | 129, // 0x10081 // "hint.png"
            HINT_SG  = (1 << 16)     | 130, // 0x10082 // "hint.sg"
            ICE_BROKE_PNG  = (1 << 16)     | 131, // 0x10083 // "ice_broke.png"
            ICE_BROKE_SG  = (1 << 16)     | 132, // 0x10084 // "ice_broke.sg"
            ICE_HOLE_FISH_PNG  = (1 << 16)     | 133, // 0x10085 // "ice_hole_fish.png"
            ICE_HOLE_FISH_SG  = (1 << 16)     | 134, // 0x10086 // "ice_hole_fish.sg"
            LAVA_PLATFORM_PNG  = (1 << 16)     | 135, // 0x10087 // "lava_platform.png"
            LAVA_PLATFORM_SG  = (1 << 16)     | 136, // 0x10088 // "lava_platform.sg"
            MOUND_PNG  = (1 << 16)     | 137, // 0x10089 // "mound.png"
            MOUND_SG  = (1 << 16)     | 138, // 0x1008a // "mound.sg"
            
            NUT_CHANGE2_PNG  = (1 << 16)     | 139, // 0x1008b // "nut_change2.png"
            OBSERVE_PNG  = (1 << 16)     | 140, // 0x1008c // "observe.png"
            OBSERVE_SG  = (1 << 16)     | 141, // 0x1008d // "observe.sg"
            PLAYER_ELEPHANT_PNG  = (1 << 16)     | 142, // 0x1008e // "player_elephant.png"
            PLAYER_ELEPHANT_SG  = (1 << 16)     | 143, // 0x1008f // "player_elephant.sg"
            PLAYER_SID_PNG  = (1 << 16)     | 144, // 0x10090 // "player_sid.png"
            PLAYER_SID_SG  = (1 << 16)     | 145, // 0x10091 // "player_sid.sg"
            PLAYER_TIGER_PNG  = (1 << 16)     | 146, // 0x10092 // "player_tiger.png"
            PLAYER_TIGER_SG  = (1 << 16)     | 147, // 0x10093 // "player_tiger.sg"
            PULL_STONE_PNG  = (1 << 16)     | 148, // 0x10094 // "pull_stone.png"
            PULL_STONE_SG  = (1 << 16)     | 149, // 0x10095 // "pull_stone.sg"
            R1_PNG  = (1 << 16)     | 150, // 0x10096 // "r1.png"
            R10_PNG  = (1 << 16)     | 151, // 0x10097 // "r10.png"
            R11_PNG  = (1 << 16)     | 152, // 0x10098 // "r11.png"
            R12_PNG  = (1 << 16)     | 153, // 0x10099 // "r12.png"
            R13_PNG  = (1 << 16)     | 154, // 0x1009a // "r13.png"
            R20_PNG  = (1 << 16)     | 155, // 0x1009b // "r20.png"
            R21_PNG  = (1 << 16)     | 156, // 0x1009c // "r21.png"
            R22_PNG  = (1 << 16)     | 157, // 0x1009d // "r22.png"
            R23_PNG  = (1 << 16)     | 158, // 0x1009e // "r23.png"
            R24_PNG  = (1 << 16)     | 159, // 0x1009f // "r24.png"
            R25_PNG  = (1 << 16)     | 160, // 0x100a0 // "r25.png"
            R29_PNG  = (1 << 16)     | 161, // 0x100a1 // "r29.png"
            R3_PNG  = (1 << 16)     | 162, // 0x100a2 // "r3.png"
            R34_PNG  = (1 << 16)     | 163, // 0x100a3 // "r34.png"
            R35_PNG  = (1 << 16)     | 164, // 0x100a4 // "r35.png"
            R36_PNG  = (1 << 16)     | 165, // 0x100a5 // "r36.png"
            R37_PNG  = (1 << 16)     | 166, // 0x100a6 // "r37.png"
            R38_PNG  = (1 << 16)     | 167, // 0x100a7 // "r38.png"
            R39_PNG  = (1 << 16)     | 168, // 0x100a8 // "r39.png"
            RHINOCEROS_PNG  = (1 << 16)     | 169, // 0x100a9 // "rhinoceros.png"
            RHINOCEROS_SG  = (1 << 16)     | 170, // 0x100aa // "rhinoceros.sg"
            R_10_PNG  = (1 << 16)     | 171, // 0x100ab // "r_10.png"
            R_11_PNG  = (1 << 16)     | 172, // 0x100ac // "r_11.png"
            R_12_PNG  = (1 << 16)     | 173, // 0x100ad // "r_12.png"
            R_13_PNG  = (1 << 16)     | 174, // 0x100ae // "r_13.png"
            R_14_PNG  = (1 << 16)     | 175, // 0x100af // "r_14.png"
            R_16_PNG  = (1 << 16)     | 176, // 0x100b0 // "r_16.png"
            R_17_PNG  = (1 << 16)     | 177, // 0x100b1 // "r_17.png"
            R_18_PNG  = (1 << 16)     | 178, // 0x100b2 // "r_18.png"
            R_19_PNG  = (1 << 16)     | 179, // 0x100b3 // "r_19.png"
            R_20_PNG  = (1 << 16)     | 180, // 0x100b4 // "r_20.png"
            R_21_PNG  = (1 << 16)     | 181, // 0x100b5 // "r_21.png"
            R_22_PNG  = (1 << 16)     | 182, // 0x100b6 // "r_22.png"
            R_23_PNG  = (1 << 16)     | 183, // 0x100b7 // "r_23.png"
            R_24_PNG  = (1 << 16)     | 184, // 0x100b8 // "r_24.png"
            R_25_PNG  = (1 << 16)     | 185, // 0x100b9 // "r_25.png"
            R_4_PNG  = (1 << 16)     | 186, // 0x100ba // "r_4.png"
            R_6_PNG  = (1 << 16)     | 187, // 0x100bb // "r_6.png"
            R_7_PNG  = (1 << 16)     | 188, // 0x100bc // "r_7.png"
            R_8_PNG  = (1 << 16)     | 189, // 0x100bd // "r_8.png"
            SEA_OTTER_PNG  = (1 << 16)     | 190, // 0x100be // "sea_otter.png"
            SEA_OTTER_SG  = (1 << 16)     | 191, // 0x100bf // "sea_otter.sg"
            SHADOW1_PNG  = (1 << 16)     | 192, // 0x100c0 // "shadow1.png"
            SHADOW2_PNG  = (1 << 16)     | 193, // 0x100c1 // "shadow2.png"
            SHADOW3_PNG  = (1 << 16)     | 194, // 0x100c2 // "shadow3.png"
            SHADOW4_PNG  = (1 << 16)     | 195, // 0x100c3 // "shadow4.png"
            SID_BACK10_PNG  = (1 << 16)     | 196, // 0x100c4 // "sid_back10.png"
            SID_BACK11_PNG  = (1 << 16)     | 197, // 0x100c5 // "sid_back11.png"
            SID_BACK13_PNG  = (1 << 16)     | 198, // 0x100c6 // "sid_back13.png"
            SID_BACK14_PNG  = (1 << 16)     | 199, // 0x100c7 // "sid_back14.png"
            SID_BACK15_PNG  = (1 << 16)     | 200, // 0x100c8 // "sid_back15.png"
            SID_BACK6_PNG  = (1 << 16)     | 201, // 0x100c9 // "sid_back6.png"
            SID_BACK9_PNG  = (1 << 16)     | 202, // 0x100ca // "sid_back9.png"
            SID_D12_PNG  = (1 << 16)     | 203, // 0x100cb // "sid_d12.png"
            SID_D13_PNG  = (1 << 16)     | 204, // 0x100cc // "sid_d13.png"
            SID_D20_PNG  = (1 << 16)     | 205, // 0x100cd // "sid_d20.png"
            SID_D21_PNG  = (1 << 16)     | 206, // 0x100ce // "sid_d21.png"
            SID_D27_PNG  = (1 << 16)     | 207, // 0x100cf // "sid_d27.png"
            SID_D29_PNG  = (1 << 16)     | 208, // 0x100d0 // "sid_d29.png"
            SID_D7_PNG  = (1 << 16)     | 209, // 0x100d1 // "sid_d7.png"
            SID_LEFT1_PNG  = (1 << 16)     | 210, // 0x100d2 // "sid_left1.png"
            SID_LEFT11_PNG  = (1 << 16)     | 211, // 0x100d3 // "sid_left11.png"
            SID_LEFT12_PNG  = (1 << 16)     | 212, // 0x100d4 // "sid_left12.png"
            SID_LEFT13_PNG  = (1 << 16)     | 213, // 0x100d5 // "sid_left13.png"
            SID_LEFT14_PNG  = (1 << 16)     | 214, // 0x100d6 // "sid_left14.png"
            SID_LEFT15_PNG  = (1 << 16)     | 215, // 0x100d7 // "sid_left15.png"
            SID_LEFT2_PNG  = (1 << 16)     | 216, // 0x100d8 // "sid_left2.png"
            SID_LEFT3_PNG  = (1 << 16)     | 217, // 0x100d9 // "sid_left3.png"
            SID_LEFT4_PNG  = (1 << 16)     | 218, // 0x100da // "sid_left4.png"
            SID_LEFT5_PNG  = (1 << 16)     | 219, // 0x100db // "sid_left5.png"
            SID_LEFT6_PNG  = (1 << 16)     | 220, // 0x100dc // "sid_left6.png"
            SMALL_BLOCK_PNG  = (1 << 16)     | 221, // 0x100dd // "small_block.png"
            SMALL_BLOCK_SG  = (1 << 16)     | 222, // 0x100de // "small_block.sg"
            SMOKE1_PNG  = (1 << 16)     | 223, // 0x100df // "smoke1.png"
            SMOKE2_PNG  = (1 << 16)     | 224, // 0x100e0 // "smoke2.png"
            SMOKE3_PNG  = (1 << 16)     | 225, // 0x100e1 // "smoke3.png"
            SNOWBALL1_PNG  = (1 << 16)     | 226, // 0x100e2 // "snowball1.png"
            SNOWBALL2_PNG  = (1 << 16)     | 227, // 0x100e3 // "snowball2.png"
            SNOWBALL3_PNG  = (1 << 16)     | 228, // 0x100e4 // "snowball3.png"
            SNOWBALL4_PNG  = (1 << 16)     | 229, // 0x100e5 // "snowball4.png"
            SNOWBALL5_PNG  = (1 << 16)     | 230, // 0x100e6 // "snowball5.png"
            SNOWHILL_MELT_PNG  = (1 << 16)     | 231, // 0x100e7 // "snowhill_melt.png"
            SNOWHILL_MELT_SG  = (1 << 16)     | 232, // 0x100e8 // "snowhill_melt.sg"
            SPINEBALL_PNG  = (1 << 16)     | 233, // 0x100e9 // "spineball.png"
            SPINEBALL_SG  = (1 << 16)     | 234, // 0x100ea // "spineball.sg"
            SPRING_PNG  = (1 << 16)     | 235, // 0x100eb // "spring.png"
            SPRING_SG  = (1 << 16)     | 236, // 0x100ec // "spring.sg"
            SQUIRREL_PNG  = (1 << 16)     | 237, // 0x100ed // "squirrel.png"
            SQUIRREL_SG  = (1 << 16)     | 238, // 0x100ee // "squirrel.sg"
            STONE_2_PNG  = (1 << 16)     | 239, // 0x100ef // "stone_2.png"
            STONE_BREAK1_PNG  = (1 << 16)     | 240, // 0x100f0 // "stone_break1.png"
            STONE_BREAK2_PNG  = (1 << 16)     | 241, // 0x100f1 // "stone_break2.png"
            STONE_BREAK3_PNG  = (1 << 16)     | 242, // 0x100f2 // "stone_break3.png"
            STONE_BREAK4_PNG  = (1 << 16)     | 243, // 0x100f3 // "stone_break4.png"
            STONE_BREAK5_PNG  = (1 << 16)     | 244, // 0x100f4 // "stone_break5.png"
            STONE_BREAK6_PNG  = (1 << 16)     | 245, // 0x100f5 // "stone_break6.png"
            STONE_MOVE_PNG  = (1 << 16)     | 246, // 0x100f6 // "stone_move.png"
            STONE_MOVE_SG  = (1 << 16)     | 247, // 0x100f7 // "stone_move.sg"
            SWAMP_PNG  = (1 << 16)     | 248, // 0x100f8 // "swamp.png"
            SWAMP_SG  = (1 << 16)     | 249, // 0x100f9 // "swamp.sg"
            S_ELEPHANT1_PNG  = (1 << 16)     | 250, // 0x100fa // "s_elephant1.png"
            S_ELEPHANT2_PNG  = (1 << 16)     | 251, // 0x100fb // "s_elephant2.png"
            S_SID_PNG  = (1 << 16)     | 252, // 0x100fc // "s_sid.png"
            TAIL_PNG  = (1 << 16)     | 253, // 0x100fd // "tail.png"
            TREE1_PNG  = (1 << 16)     | 254, // 0x100fe // "tree1.png"
            TREE1_SG  = (1 << 16)     | 255, // 0x100ff // "tree1.sg"
            TREE2_PNG  = (1 << 16)     | 256, // 0x10100 // "tree2.png"
            TREE2_SG  = (1 << 16)     | 257, // 0x10101 // "tree2.sg"
            TREE3_PNG  = (1 << 16)     | 258, // 0x10102 // "tree3.png"
            TREE3_SG  = (1 << 16)     | 259, // 0x10103 // "tree3.sg"
            TREE4_SG  = (1 << 16)     | 260, // 0x10104 // "tree4.sg"
            TREE6_PNG  = (1 << 16)     | 261, // 0x10105 // "tree6.png"
            TREE6_SG  = (1 << 16)     | 262, // 0x10106 // "tree6.sg"
            TREE7_SG  = (1 << 16)     | 263, // 0x10107 // "tree7.sg"
            TREE8_PNG  = (1 << 16)     | 264, // 0x10108 // "tree8.png"
            TREE8_SG  = (1 << 16)     | 265, // 0x10109 // "tree8.sg"
            TREE9_PNG  = (1 << 16)     | 266, // 0x1010a // "tree9.png"
            TREE9_SG  = (1 << 16)     | 267, // 0x1010b // "tree9.sg"
            TWINS_PNG  = (1 << 16)     | 268, // 0x1010c // "twins.png"
            TWINS_SG  = (1 << 16)     | 269, // 0x1010d // "twins.sg"
            U17_PNG  = (1 << 16)     | 270, // 0x1010e // "u17.png"
            U38_PNG  = (1 << 16)     | 271, // 0x1010f // "u38.png"
            U5_PNG  = (1 << 16)     | 272, // 0x10110 // "u5.png"
            U7_PNG  = (1 << 16)     | 273, // 0x10111 // "u7.png"
            U8_PNG  = (1 << 16)     | 274, // 0x10112 // "u8.png"
            UI_INGAME_PNG  = (1 << 16)     | 275, // 0x10113 // "ui_ingame.png"
            UI_INGAME_SG  = (1 << 16)     | 276, // 0x10114 // "ui_ingame.sg"
            U_1_PNG  = (1 << 16)     | 277, // 0x10115 // "u_1.png"
            U_10_PNG  = (1 << 16)     | 278, // 0x10116 // "u_10.png"
            U_2_PNG  = (1 << 16)     | 279, // 0x10117 // "u_2.png"
            U_3_PNG  = (1 << 16)     | 280, // 0x10118 // "u_3.png"
            U_4_PNG  = (1 << 16)     | 281, // 0x10119 // "u_4.png"
            U_5_PNG  = (1 << 16)     | 282, // 0x1011a // "u_5.png"
            U_6_PNG  = (1 << 16)     | 283, // 0x1011b // "u_6.png"
            WALL_FIRE_PNG  = (1 << 16)     | 284, // 0x1011c // "wall_fire.png"
            WALL_FIRE_SG  = (1 << 16)     | 285, // 0x1011d // "wall_fire.sg"
            WATER1_PNG  = (1 << 16)     | 286, // 0x1011e // "water1.png"
            WATER2_PNG  = (1 << 16)     | 287, // 0x1011f // "water2.png"
            WATER3_PNG  = (1 << 16)     | 288, // 0x10120 // "water3.png"
            WATER_10_PNG  = (1 << 16)     | 289, // 0x10121 // "water_10.png"
            WATER_11_PNG  = (1 << 16)     | 290, // 0x10122 // "water_11.png"
            WATER_6_PNG  = (1 << 16)     | 291, // 0x10123 // "water_6.png"
            WATER_7_PNG  = (1 << 16)     | 292, // 0x10124 // "water_7.png"
            WATER_8_PNG  = (1 << 16)     | 293, // 0x10125 // "water_8.png"
            WATER_9_PNG  = (1 << 16)     | 294, // 0x10126 // "water_9.png"
            WILD_GRASS_PNG  = (1 << 16)     | 295, // 0x10127 // "wild_grass.png"
            WILD_GRASS_SG  = (1 << 16)     | 296, // 0x10128 // "wild_grass.sg"
            LEVEL0_SCRIPT  = (1 << 16)     | 297,
            LEVEL1_SCRIPT  = (1 << 16)     | 298,
            LEVEL2_SCRIPT  = (1 << 16)     | 299,
            LEVEL3_SCRIPT  = (1 << 16)     | 300,
            LEVEL4_SCRIPT  = (1 << 16)     | 301,
            LEVEL5_SCRIPT  = (1 << 16)     | 302,
            LEVEL6_SCRIPT  = (1 << 16)     | 303,
            LEVEL7_SCRIPT  = (1 << 16)     | 304,
            LEVEL8_SCRIPT  = (1 << 16)     | 305,

            ANIMAL_MID              = (2 << 16)     | 0,                                                                 // 0x20000 // "animal.mid"
            FAILED_MID              = (2 << 16)     | 1,                                                                 // 0x20001 // "failed.mid"
            ICEBURG_MID             = (2 << 16)     | 2,                                                                 // 0x20002 // "iceburg.mid"
            THEME_MID               = (2 << 16)     | 3,                                                                 // 0x20003 // "theme.mid"
            TUNDRA_MID              = (2 << 16)     | 4,                                                                 // 0x20004 // "tundra.mid"
            VOLCANO_MID             = (2 << 16)     | 5,                                                                 // 0x20005 // "volcano.mid"
            WIN_MID                 = (2 << 16)     | 6,                                                                 // 0x20006 // "win.mid"

            CRYSTAL_BREAK_WAV       = (2 << 16)     | 7,                                                                 // 0x20007 // "crystal_break.wav"
            DIEGO_HURT_WAV          = (2 << 16)     | 8,                                                                 // 0x20008 // "diego_hurt.wav"
            HEI_WAV                 = (2 << 16)     | 9,                                                                 // 0x20009 // "hei.wav"
            MANNY_HURT_WAV          = (2 << 16)     | 10,                                                                // 0x2000a // "manny_hurt.wav"
            NUT_WAV                 = (2 << 16)     | 11,                                                                // 0x2000b // "nut.wav"
            SID_HURT_WAV            = (2 << 16)     | 12,                                                                // 0x2000c // "sid_hurt.wav"
            STONE_FALLED_WAV        = (2 << 16)     | 13,                                                                // 0x2000d // "stone_falled.wav"

            /* Resources not available in this build. */
            CRYSTAL_BREAK_MID       = -1,
            HEI_MID                 = -1,
            HURT_MID                = -1,
            NUT_MID                 = -1,
            STONE_FALLED_MID        = -1,

            ANIMAL_OTT              = -1,
            FAILED_OTT              = -1,
            HEI_OTT                 = -1,
            HURT_OTT                = -1,
            NUT_OTT                 = -1,
            THEME_OTT               = -1,
            TUNDRA_OTT              = -1,
            WIN_OTT                 = -1,

            THUMBS_DB               = -1,

            ATTACK_WAV              = -1,
            FIRE_WAV                = -1,
            ROLLING_STONE_WAV       = -1;
}
